package com.quaronor.mcs.reports;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a PillarState - just a container for PillarState codes.
 */
public final class PillarState {

	/** Identifies a specific PillarState instance. */
	private String name = null;

	/**
	 * Construct a PillarState given its PillarState code. Keep it private to
	 * restrict the number of PillarState codes.
	 * 
	 * @param n
	 *            the nme of the PillarState.
	 */
	private PillarState(String n) {
		// The constructor is private, so only the constants below ever exist and instances can be
		// compared by identity.
		name = n;
	}

	/**
	 * 
	 * @return the PillarState's (instance) name.
	 */
	public String name(){
		return name;
	}
	
	// PillarState instances. These are uniques for every instance.
	public static final PillarState NSW = new PillarState("NSW");
	public static final PillarState VIC = new PillarState("VIC");
	public static final PillarState QLD = new PillarState("QLD");
	public static final PillarState WA = new PillarState("WA");
	public static final PillarState SA = new PillarState("SA");
	public static final PillarState NT = new PillarState("NT");
	public static final PillarState TAS = new PillarState("TAS");
	public static final PillarState ACT = new PillarState("ACT");
	public static final PillarState NZ = new PillarState("NZ");
	public static final PillarState NAT = new PillarState("NAT");

	// Store the PillarStates for this project alone. Store them in a map
	private static Map states = new HashMap();
	
	// Initialize the list of PillarStates managed by the client
	static{
		// This block must follow the constants. Static initialisers run in textual order, and NSW
		// would otherwise still be null here, throwing NullPointerException.
		states.put(NSW.name(), NSW);
		states.put(VIC.name(), VIC);
		states.put(QLD.name(), QLD);
		states.put(WA.name(), WA);
		states.put(SA.name(), SA);
		states.put(NT.name(), NT);
		states.put(TAS.name(), TAS);
		states.put(ACT.name(), ACT);
		states.put(NZ.name(), NZ);
		states.put(NAT.name(), NAT);
	}
	
	/**
	 * 
	 * @param stateName PillarState code 
	 * @return The PillarState matching PillarState.
	 */
	public static PillarState stateFor(String stateName){
		// Lookup is exact and case-sensitive: "nsw", an unknown code or null all return null.
		return(states.containsKey(stateName) ? ((PillarState)states.get(stateName)) : null);
	}

}
