/*
 * Appends text to error.txt inside the folder given at construction, creating the file when it is
 * missing and starting it over once it grows large; null text writes nothing.
 */
package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class ErrorLogWriter {

    private String filePath;

    public ErrorLogWriter(String outPath)
    {
        this.filePath = outPath + "/error.txt";
    }

    public void write(String messages)
    {
        if(messages == null)
            return;

        try {
            ensureLogFile(filePath);
            // Opened in append mode, so each call adds after earlier messages; I/O errors are only
            // printed.
            try (FileWriter fileWritter = new FileWriter(filePath,true)) {
                fileWritter.write(messages);
                fileWritter.flush();
                fileWritter.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void ensureLogFile(String filePath) throws IOException
    {
        File file = new File(filePath);
        if(!file.exists())
            file.createNewFile();

        // 超过500KB则重建日志文件
        if(file.length() > 100 * 5 * 1024)
        {
            file.delete();
            file.createNewFile();
        }
    }

}
