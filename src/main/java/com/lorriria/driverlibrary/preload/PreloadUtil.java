/*
 * Downloads a game's zip package, unpacks it into a directory derived from the game URL, and
 * reports the entry HTML file name through PreloadCallback. preloadGame is the entry point. If
 * preferences already record this zip URL and the directory exists, it reports at once. Otherwise
 * it wipes the preload root, recreates the directory and downloads on a new thread, and unzip
 * records the URL and reports. preloadGame sets zipUrl, localDir and mPreloadCallback, and unzip
 * reads them later, so one instance should handle one preload at a time.
 */
package com.lorriria.driverlibrary.preload;

import android.content.Context;

import com.lorriria.driverlibrary.util.LogUtil;
import com.lorriria.driverlibrary.util.SPUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PreloadUtil {
    /**
     * Static and shared by all instances; paths are built by plain concatenation, so the value
     * must end with a separator.
     */
    public static String preloadPath = "/sdcard/egretGame/hsjx/";
    private final String TAG = PreloadUtil.class.getSimpleName();
    private Context mContext;
    private String zipUrl, localDir;
    private StringBuffer mStringBuffer;
    /**
     * Holds the Content-Length from the last download, which is -1 when the server does not send
     * one.
     */
    private int fileSize;
    //SP中保存已下载zip地址的键
    private final String ZIP_URL = "zipUrl";
    //是否下载完成
    private boolean isDownloadFinish = false;
    private PreloadCallback mPreloadCallback;

    public PreloadUtil(Context context)
    {
        this.mContext = context;
    }

    public static void setPreloadPath(String preloadPath) {
        PreloadUtil.preloadPath = preloadPath;
    }

    public void preloadGame(String zipUrl, String gameUrl,PreloadCallback preloadCallback) {
        this.zipUrl = zipUrl;
        this.mPreloadCallback = preloadCallback;
        localDir = preloadPath + getFileDirByUrl(gameUrl);
        if (checkVersionExist(zipUrl, localDir)) {
            String indexHtml = getIndexHtml(localDir);
            if (null != mPreloadCallback) {
                mPreloadCallback.downloadFinish(true, "已经存在了ZIP包了啊", indexHtml);
            }
            return;
        }
        // Deletes the whole preload root, not only this game's folder, so at most one game's
        // resources are kept at a time.
        deleteCache();
        File file = new File(localDir);
        if (!file.exists())
        {
            file.mkdirs();
        }
        downloadGameRes(zipUrl, localDir);
    }

    /**
     * Returns the name of the first regular file whose name contains "html", in listFiles order,
     * or "index.html" when none matches.
     */
    public String getIndexHtml(String localDir)
    {
        File htmlDir = new File(localDir);
        String indexHtml = "index.html";
        File[] files = htmlDir.listFiles();
        for (File file : files) {
            if (file.isFile() && file.getName().contains("html"))
            {
                indexHtml = file.getName();
                break;
            }
        }
        return indexHtml;
    }

    public void deleteCache() {
        File file = new File(preloadPath);
        deleteDirWihtFile(file);
    }

    //校验是否下载
    private boolean checkVersionExist(String zipUrl, String localDir) {

        // A hit needs both the URL saved after the last recorded unzip to equal zipUrl and the
        // target directory to still exist.
        String spZip = SPUtil.getInstance(mContext).getString(ZIP_URL);
        if (zipUrl.equals(spZip) && new File(localDir).exists()) {
            LogUtil.i(TAG, "sp:zip已经存在");
            return true;
        }
        return false;
    }

    private static String getFileDirByUrl(String url) {
        return url.substring(0, url.lastIndexOf("/") + 1).replaceFirst("://", "/").replace(":", "#0A");
    }

    private void downloadGameRes(String zipUrl, String localDir) {
        String[] split = zipUrl.split("/");
        String zipLocalPath = localDir + split[split.length - 1];
        File file = new File(zipLocalPath);
        // An existing zip file is reported as finished without being unpacked or checked.
        if (file.exists()) {
            LogUtil.i(TAG, "zip包已经存在");
            if (null != mPreloadCallback)
            {
                String indexHtml = getIndexHtml(localDir);
                mPreloadCallback.downloadFinish(true, "zip包已经存在", indexHtml);
            }
            return;
        } else {
            //开启线程下载
            Runnable downloadTask = new Runnable() {
                @Override
                public void run() {
                    //下载完成解压
                    boolean downloadResult = downRes(zipUrl, file);
                    if (downloadResult) {
                        unzip(file);
                    }
                    else {
                        if (null != mPreloadCallback)
                        {
                            mPreloadCallback.downloadFinish(false, "", "error.html");
                        }
                    }
                }
            };
            new Thread(downloadTask).start();
        }
    }


    /**
     * http下载文件
     */
    private boolean downRes(String url, File outFile) {
        FileOutputStream fos = null;
        InputStream is = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            fileSize = conn.getContentLength();//根据响应获取文件大小
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();//获取到文件的输入流
                // Append mode is harmless here, because downloadGameRes starts a download only
                // when the file does not yet exist.
                fos = new FileOutputStream(outFile, true);//文件输出流
                byte[] buffer = new byte[1024 * 4];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
            }
            // With an unknown length of -1, the sizes never match and the flag stays false.
            if (fileSize == outFile.length()) {
                isDownloadFinish = true;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
                if (conn != null) conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
                // A return inside finally overrides the try's result, so a failed close turns a
                // successful download into false.
                return false;

            }
        }
    }


    //解压
    private void unzip(File zipFile) {

        // Entries are unpacked into the zip's own folder, which is localDir.
        String path = zipFile.getParent() + "/";
        try {
            // The trailing separator keeps a sibling folder such as "gameX" from matching base
            // "game". An entry like "../../x" resolves outside the base and fails the check below.
            String basePath = new File(path).getCanonicalPath() + File.separator;
            FileInputStream fis = new FileInputStream(zipFile.getAbsolutePath());
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                byte[] buffer = new byte[4096];
                int count;
                String filename = ze.getName();
                File entryFile = new File(path + filename);
                //跳过解压到目标目录之外的条目
                if (!entryFile.getCanonicalPath().startsWith(basePath)) {
                    continue;
                }
                // Names ending in "/" are directory entries, which only need creating.
                if (filename.endsWith("/")) {
                    entryFile.mkdirs();
                    continue;
                }
                // Parent folders are created for entries whose directory entry is missing or comes
                // later in the archive.
                File parentDir = new File(entryFile.getParent());
                if (!parentDir.exists()) {
                    parentDir.mkdirs();
                }
                // Each entry overwrites any existing file of the same name.
                FileOutputStream fos = new FileOutputStream(entryFile);
                BufferedOutputStream bos = new BufferedOutputStream(fos, 4096);
                while ((count = zis.read(buffer, 0, 4096)) != -1) {
                    bos.write(buffer, 0, count);
                }
                bos.flush();
                bos.close();
            }
            zis.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while unpacking reports false with the exception message and
            // "error.html".
            if (mPreloadCallback != null) {
                mPreloadCallback.downloadFinish(false, e.getMessage(), "error.html");
            }
            return;
        }
        // The URL is recorded only inside this null check, so a run without a callback unpacks but
        // is not marked, and the next preloadGame downloads again.
        if (null != mPreloadCallback) {
            SPUtil.getInstance(mContext).putString(ZIP_URL, zipUrl);
            String indexHtml = getIndexHtml(localDir);
            mPreloadCallback.downloadFinish(true, "", indexHtml);
        }
    }

    /**
     * mStringBuffer is never reset, so repeated calls keep appending to the same text.
     */
    public StringBuffer loopDir(String path) {
        File file = new File(path);
        loopDir(file);
        return mStringBuffer;
    }

    /**
     * Depth-first: a directory's name is added after its contents. For example, "a" holding file
     * "x" and folder "b" with "y" can give "x\ny\nb\na\n", depending on listFiles order.
     */
    private void loopDir(File file) {
        if (mStringBuffer == null) {
            mStringBuffer = new StringBuffer();
        }
        if (file == null || !file.exists() || !file.isDirectory()) return;
        File[] files = file.listFiles();
        for (File child : files) {
            if (child.isFile()) {
                mStringBuffer.append(child.getName() + "\n");
            } else if (child.isDirectory()) {
                loopDir(child);
            }
        }
        mStringBuffer.append(file.getName() + "\n");
    }

    /**
     * Files are deleted, subfolders are emptied recursively, and then the folder itself is
     * removed, since a non-empty folder cannot be deleted; a plain file passed in is deleted
     * directly.
     */
    public void deleteDirWihtFile(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            dir.delete();
            return;
        }
        for (File file : dir.listFiles()) {
            if (file.isFile())
                file.delete(); // 删除所有文件
            else if (file.isDirectory())
                deleteDirWihtFile(file); // 递规的方式删除文件夹
        }
        dir.delete();// 删除目录本身
    }

    /**
     * finish is true on success. info is empty after a fresh unpack and holds the exception
     * message after an unzip failure. indexHtml is the entry file, or "error.html" on failure.
     */
    public interface PreloadCallback {
        void downloadFinish(boolean finish, String info, String indexHtml);
    }
}
