/*
 * Mutable holder for one video's path, description, index, tag, status, play position, start and
 * end times, and recording progress and total. Every setter stores its argument unchanged with no
 * checks, so an instance holds only what callers put in.
 */
package unnamed;

/**
 * @description: 封装视频信息
 */
class MediaInfo {
	/**
	 * DEFAULT_STATUS and DEFAULT_TIME give the starting status and the starting start and end
	 * times; NOT_SET and DEFAULT_COUNT are both zero.
	 */
	protected final static String DEFAULT_STATUS = "empty";
	protected final static long DEFAULT_TIME = 0l;
	protected final static int NOT_SET = 0;
	protected final static int DEFAULT_COUNT = 0;
	
	//路径
	private String path;
	//视频描述
	private String description = "";
	//索引
	private int index = 0;
	//用户自定义的数据
	private String tag = "";
	//视频状态
	private String status = DEFAULT_STATUS;
	//播放的位置
	private int position = -1;
	//开始时间
	private long startTime = DEFAULT_TIME;
	//结束时间
	private long endTime = DEFAULT_TIME;
	//录制进度
	private int progress = 0;
	//录制总长度
	private int total = 0;
	
	/**
	 * Returns null until setPath is called, because path has no initializer, unlike description
	 * and tag, which start as empty strings.
	 */
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	/**
	 * Starts at -1, while the other int fields start at 0.
	 */
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public long getEndTime() {
		return endTime;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	public int getProgress() {
		return progress;
	}
	public void setProgress(int progress) {
		this.progress = progress;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
}
