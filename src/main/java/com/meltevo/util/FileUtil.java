package com.meltevo.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * 文件工具类
 */
public class FileUtil {

    /**
     * 打开文件输入流
     *
     * @param file 文件
     * @return 输入流
     * @throws IOException 文件不存在或不可读
     */
    public static FileInputStream openInputStream(File file) throws IOException {
        return new FileInputStream(file);
    }

    /**
     * 打开文件输出流, 父目录不存在时自动创建
     *
     * @param file 文件
     * @return 输出流
     * @throws IOException 父目录创建失败或文件不可写
     */
    public static OutputStream openOutputStream(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Directory '" + parent + "' could not be created");
        }
        return new FileOutputStream(file);
    }

    /**
     * 读取文件全部内容
     *
     * @param fileName 文件路径
     * @return 文件内容
     * @throws IOException
     */
    public static byte[] readFileToByteArray(String fileName) throws IOException {
        return Files.readAllBytes(new File(fileName).toPath());
    }
}
