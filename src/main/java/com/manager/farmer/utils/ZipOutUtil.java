/*
 * Builds a zip by copying entries from an existing archive into a ZipOutputStream, skipping the
 * names given, or by writing single entries from byte arrays. copyZipExcluding drives the copy,
 * calls copyEntry for each entry it keeps, and reports progress through ProgressListener. It
 * reports the steps in the order START, COPY_FILE, OUTPUT, FINISH. It closes both the output
 * stream and the source archive, so neither can be used afterwards.
 */
package com.manager.farmer.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * 解压缩工具类
 *
 */
public class ZipOutUtil {

    /**
     * 压缩包写创建
     *
     */
    public static String writeEntry(ZipOutputStream zos, String entryName, byte[] content) throws IOException {
        // Each entry must be opened, written and closed before the next one is added to the same
        // stream.
        zos.putNextEntry(new ZipEntry(entryName));
        zos.write(content);
        zos.closeEntry();
        return entryName;
    }


    /**
     * 处理步骤
     */
    public enum Step {
        /**
         * 开始
         */
        START,

        /**
         * 拷贝文件
         */
        COPY_FILE,

        /**
         * 输出
         */
        OUTPUT,

        /**
         * 结束
         */
        FINISH

    }

    /**
     * 进度
     */
    public interface ProgressListener {

        /**
         * 处理状态
         */
        void onStep(Step step);

        /**
         * 处理进度
         */
        void onProgress(int entryPos, int count);

    }

    /**
     * 拷贝文件（删除文件）
     *
     */
    public static void copyZipExcluding(ZipFile zipFile, ZipOutputStream zos, List<String> excludeFiles,ProgressListener progressListener) throws IOException {
        // The first progress call carries the total entry count, skipped entries included, and
        // later calls pass a count of 0.
        progressListener.onProgress(0, zipFile.size());
        progressListener.onStep(Step.START);
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        int entryPos = 0;
        progressListener.onStep(Step.COPY_FILE);
        while (entries.hasMoreElements()) {
            ZipEntry ze = entries.nextElement();
            boolean skip = false;
            for (String excludeFile : excludeFiles) {
                // Names are compared exactly and case-sensitively with the full entry path, so a
                // name must match exactly for its entry to be dropped.
                if (excludeFile.equals(ze.getName())) {
                    skip = true;
                    break;
                }
            }
            if(skip) {
                continue;
            }
            copyEntry(zos, ze, zipFile);
            // entryPos counts only entries that were copied, starting at 0.
            progressListener.onProgress(entryPos++, 0);
        }
        progressListener.onStep(Step.OUTPUT);
        // Closing the stream writes the zip's central directory, so the output is complete only
        // after this line.
        zos.close();
        zipFile.close();
        progressListener.onStep(Step.FINISH);
    }

    /**
     * 拷贝文件
     *
     */
    public static void copyEntry(ZipOutputStream zos, ZipEntry ze, ZipFile zipFile) throws IOException {
        InputStream is = zipFile.getInputStream(ze);
        // The copy gets a fresh ZipEntry built from the name alone, so the source entry's other
        // fields are not carried over.
        ZipEntry cpZe = new ZipEntry(ze.getName());
        zos.putNextEntry(cpZe);
        byte[] buff = new byte[10 * 1024];
        int len;
        // The loop stops at the first read that returns 0 or less.
        while((len = is.read(buff)) > 0){
            zos.write(buff, 0, len);
        }
        is.close();
        zos.closeEntry();
    }
}
