package unnamed;

public class FileTypeUtil {

    /** 按扩展名判断是否图片 */
    public static boolean isPicture(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png") || p.endsWith(".gif")
                || p.endsWith(".bmp") || p.endsWith(".webp");
    }
}
