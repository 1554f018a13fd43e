/*
 * Plain data holder for an instance string, an alarm type and two timestamps.
 */
package unnamed;

public class PublishInfo {

	public String instance;
	
	public long createdTime;
	
	public String alarmType;
	
	public long modifiedTime;
	
	public PublishInfo(String instance,String alarmType){
		this.instance=instance;
		this.alarmType=alarmType;
	}
	
}
