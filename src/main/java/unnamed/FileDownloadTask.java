/*
 * Downloads one byte range of a remote file over HTTP, or the whole file when the controller
 * reports no range support, and appends the received bytes to a local file. Callers set fileStart
 * and fileEnd before run; run then loops, sending a GET with a Range header built from those
 * fields and streaming the body through the inner FileAccess in 1024-byte chunks. After each chunk
 * it advances fileStart and notifies the controller. The volatile stopped flag ends the loop and
 * is shared with stop(), so another thread can halt the task after the current chunk.
 */
package unnamed;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 文件下载线程类
 */
final class FileDownloadTask implements Runnable {

    /** 文件起始位置 */
    private long fileStart;
    /** 文件结束位置 */
    private long fileEnd;
    /** 是否停止 */
    private volatile boolean stopped = false;

    private String fileUrl;
    private String savePath;
    private DownloadController downloader;


    public FileDownloadTask(final String fileUrl,final String savePath, final DownloadController downloader){
        this.fileUrl = fileUrl;
        this.savePath = savePath;
        this.downloader = downloader;

    }
    @Override public void run() {
        // && binds tighter than ||, so a range task runs only when fileEnd is positive and still
        // ahead of fileStart; for example, start 500 and end 499 skips straight to the else branch
        // and marks the task stopped.
        if(!downloader.supportsRange()||fileEnd>0&&this.fileStart<fileEnd){
            // One appending stream serves every retry of this run, so bytes from a reconnect land
            // directly after those already written.
            FileAccess fileAccess = new FileAccess();
            while (!stopped){
                InputStream input = null;
                int resCode = 0;
                // A fresh client is built for each attempt and its connection manager is shut down
                // in the finally block, so no connection outlives its attempt.
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    try {
                        HttpGet get = new HttpGet(fileUrl);
                        if (downloader.supportsRange()){// 如果支持断点续传，设置 Range 头
                            // For example, fileStart 100 and fileEnd 199 give "bytes=100-199";
                            // since fileStart grows as data is written, a retry asks only for the
                            // bytes still missing.
                            String header = "bytes=" + fileStart + "-" + fileEnd;
                            get.addHeader("Range", header);
                        }
                        HttpResponse response = httpClient.execute(get);

                        resCode = response.getStatusLine().getStatusCode();
                        // Only the listed 2xx codes yield a body stream; any other status, such as
                        // 404 or 416, stops the task without writing anything.
                        switch (resCode){
                            case HttpStatus.SC_ACCEPTED:
                            case HttpStatus.SC_CREATED:
                            case HttpStatus.SC_NON_AUTHORITATIVE_INFORMATION:
                            case HttpStatus.SC_OK:
                            case HttpStatus.SC_NO_CONTENT:
                            case HttpStatus.SC_PARTIAL_CONTENT:
                            case HttpStatus.SC_MULTI_STATUS:
                            case HttpStatus.SC_RESET_CONTENT:{
                                input = response.getEntity().getContent();
                                break;
                            }
                            default:{
                                stopped = true;
                            }
                        }
                        if (stopped) {
                            // This break leaves the outer while loop, but the finally block below
                            // still runs and shuts down the client.
                            break;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // This inner catch also receives timeouts raised while executing the
                        // request, because SocketTimeoutException is an IOException, so those stop
                        // the task rather than retry.
                        stopped = true;
                    }

                    /**
                     * 将响应内容写入文件中
                     */
                    if (input != null) {

                        //----------写文件
                        byte[] b = new byte[1024];
                        int readByte = -1;
                        for (; ; ) {
                            readByte = input.read(b, 0, b.length);
                            if (readByte != -1) {
                                // If the output file could not be opened, FileAccess holds a null
                                // stream and write throws, which the generic catch turns into a
                                // stop.
                                fileStart += fileAccess.write(b, 0, readByte);
                                // 更新文件已经下载的长度
                                downloader.updateProgress();
                            }
                            // Without range support only the end of the stream or a stop ends the
                            // copy; with range support it also ends once fileStart reaches
                            // fileEnd.
                            boolean keepDown =
                                    downloader.supportsRange() ? (fileStart < fileEnd) : true;
                            keepDown = stopped ? false : keepDown;
                            if (readByte == -1 || !keepDown) {
                                stopped = true;
                                break;
                            }
                        }
                    }
                } catch (SocketTimeoutException e) {
                    /* 重连 */
                    if (resCode == 0 || !downloader.supportsRange()) {
                        stopped = true;
                    }
                } catch (IOException e) {
                    stopped = true;
                } catch (Exception e) {
                    stopped = true;
                }finally {
                    if (input != null) {
                        try {
                            input.close();
                        }catch (Exception e){}
                    }
                    httpClient.getConnectionManager().shutdown();
                }
            }
            // Closing only after the loop keeps one file stream open across all retries.
            fileAccess.close();
            return;
        }else {
            stopped = true;
        }
    }




    /**
     * 返回下载的起始点
     * */
    public final long getFileStart(){
        return fileStart;
    }

    /**
     * 设置下载的起始点
     * */
    public final void setFileStart(long fileStart){
        this.fileStart = fileStart;
    }

    /**
     * 返回下载的结束点
     * */
    public final long getFileEnd() {
        return fileEnd;
    }

    /**
     * 设置下载的结束点
     * */
    public final void setFileEnd(long fileEnd){
        this.fileEnd = fileEnd;
    }
    /**
     * 是否停止
     * */
    public final boolean isStop() {
        return stopped;
    }

    /**
     * 停止
     * */
    public final void stop() {
        stopped = true;
    }



    /**
     * Wraps an appending FileOutputStream on savePath; write is synchronized and returns the
     * length it was given, which run adds to fileStart.
     */
    final class FileAccess {

        private FileOutputStream fos;

        public FileAccess(){
            try {
                fos = new FileOutputStream(savePath, true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        }

        synchronized public int write(byte[] baos, int start, int len) throws IOException {
            fos.write(baos, start, len);
            return len;
        }
        public void close(){
            try {
                fos.close();
            }catch (Exception e){}

        }

    }

}
