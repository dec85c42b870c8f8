package com.iflytek.uvoice.create.video.helper;

import com.iflytek.common.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

/**
 * 读写模板素材包里的文本配置（config.txt、video.txt、dubbing.txt ...），UTF-8。
 */
public class TextFileUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * 文件的全部文本；文件不存在或读失败时为null。
     */
    public static String read(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), UTF8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String readText(String path) {
        return read(path);
    }

    /**
     * 用content覆盖文件（没有时创建，连同上级目录）；成功时为true。
     */
    public static boolean write(String path, String content) {
        if (path == null || content == null) {
            return false;
        }
        byte[] data = content.getBytes(UTF8);
        return FileUtil.writeBytes(data, 0, data.length, path, false);
    }
}
