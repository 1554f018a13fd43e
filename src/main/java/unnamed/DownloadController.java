package unnamed;

/**
 * 分段下载的控制方：是否支持断点续传，以及每写入一段后的进度更新。
 */
public interface DownloadController {
    boolean supportsRange();

    void updateProgress();
}
