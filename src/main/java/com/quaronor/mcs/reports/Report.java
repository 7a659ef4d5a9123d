/*
 * Wraps a ReportDTO together with the report ID it was fetched under. Every getter first checks
 * for a missing DTO and then answers null, 0 or empty instead of failing. The single-value getters
 * hand back only the first entry of the DTO's arrays, while the array getters hand back the whole
 * array. toString pulls these getters together into one summary line.
 */
package com.quaronor.mcs.reports;

import java.io.Serializable;
import java.util.Date;

public class Report implements Serializable, MsReport {
	
	private ReportDTO obj;
	private String id;
	
	protected Report(ReportDTO d, String id){
		this.obj = d;
		this.id = id;
	}

	public String getName() {
		return(obj != null ? obj.getName() : null);
	}

	public String getID() {
		return id;
	}

	public String getContentType() {
		return(obj != null ? obj.getContentType() : null);
	}

	/**
	 * The first array element is returned only when the array is present and non-empty, so an
	 * empty array gives null, just like a missing one.
	 */
	public byte[] getData() {
		return(obj != null
				&& obj.getData() != null
				&& obj.getData().length > 0 ? obj.getData()[0] : null);
	}
	
	public String getDataStr() {
		return(obj != null
				&& obj.getDataStr() != null
				&& obj.getDataStr().length > 0 ? obj.getDataStr()[0] : null);
	}
	
	public byte[][] getDataArray(){
		return(obj != null
				&& obj.getData() != null
				&& obj.getData().length > 0 ? obj.getData() : null);
	}
	
	public String[] getDataStrArray(){
		return(obj != null
				&& obj.getDataStr() != null
				&& obj.getDataStr().length > 0 ? obj.getDataStr() : null);
	}

	public Date getFetchDate() {
		return(obj != null ? obj.getFetchDate() : null);
	}
	
	public Date getCreationDate() {
		return(obj != null ? obj.getCreationDate() : null);
	}
	
	/**
	 * A missing DTO counts as empty, which keeps isEmpty true in step with count returning 0.
	 */
	public boolean isEmpty() {
		return(obj == null || obj.isEmpty());
	}
	
	public int count(){
		return(obj != null ? obj.size() : 0);
	}

	/**
	 * Returns a formatted string representation of this object. The following
	 * properties are included: <ul><li>ID</li>
	 * <li>Name</li>
	 * <li>Content Type</li>
	 * <li>Creation Date</li>
	 * <li>Fetched Date</li>
	 * <li>Count</li>
	 * <li>Size of stored report data</li></ul>
	 */
	public String toString() {
		if(obj == null)
			return("Report{id='" + id + "'}");
		else{
			StringBuffer sb = new StringBuffer("Report{id='").append(id).
			append("',name='").append(getName()).append("',content-type='").append(getContentType()).
			append("',created='").append(getCreationDate()).append("',fetched='").append(getFetchDate()).
			append("',count='").append(count());
			
			// Sizes are listed only for non-empty reports. Byte arrays take precedence over string
			// arrays, so two byte arrays of 10 and 20 bytes print as sizes='10,20'.
			if(!isEmpty()){
				sb.append("',sizes='");
				if(getDataArray() != null){
					for(int i = 0; i < getDataArray().length; i++){
						if(i > 0)
							sb.append(",");
						sb.append(getDataArray()[i].length);
					}
				}
				else if(getDataStrArray() != null){
					for(int i = 0; i < getDataStrArray().length; i++){
						if(i > 0)
							sb.append(",");
						sb.append(getDataStrArray()[i].length());
					}
				}
			}
				
			return(sb.append("'}").toString());
		}
	}
	
}
