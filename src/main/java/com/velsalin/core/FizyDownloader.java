/*
 * Keeps the songs of offline playlists on external storage and turns stored copies back into
 * playable files. A single worker thread, started by the constructor, sleeps until wake is called.
 * Each pass downloads at most one missing song from the current user's offline playlists and
 * deletes stored song files that no offline playlist lists. A song is fetched by asking the API
 * for a secure URL and streaming that URL to <id>.fizy with every byte incremented by one;
 * getFizySongPlayableFilePath reverses this into a temporary file. setContext must be called
 * first, since all file locations come from the context.
 */
package com.velsalin.core;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.util.Base64;

import com.velsalin.ui.fragments.PlaylistDetailFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class FizyDownloader implements Runnable {

    /**
     * Created when the class is first used, which also starts its worker thread.
     */
    private static FizyDownloader instance = new FizyDownloader();

    private Object LOCK = new Object();

    /**
     * Set by wake under LOCK and cleared by the worker. A wake that arrives before the worker
     * waits is therefore not lost, and several wakes before the worker runs collapse into one
     * pass.
     */
    private boolean woken = false;

    /**
     * Field initializers run before the constructor body, so the thread exists when start is
     * called; every new instance starts its own worker.
     */
    private Thread thread = new Thread(this);

    /**
     * Stays null until setContext; while it is null the worker skips its passes and file lookups
     * return null.
     */
    private Context context = null;

    public FizyDownloader() {
        thread.start();
    }

    public static FizyDownloader getInstance() {
        return FizyDownloader.instance;
    }

    /**
     * True only when the context is set and <id>.fizy exists and is readable; a file being
     * downloaded is made unreadable, so it does not count yet.
     */
    public boolean isFizySongOffline(int fizySongID) {
        File file = getFizySongEncryptedFile(fizySongID);
        return (file != null && file.exists() && file.canRead());
    }

    public String getFizySongPlayableFilePath(int fizySongID) {
        // THIS RISKY! You should not call this from 'MAIN THREAD'
        if (Looper.myLooper() == Looper.getMainLooper())
            throw new RuntimeException("Bunu ayri thread'ten cagiracaktin kanka? Olmuyor boyle...");
        // Each call copies the stored file into a new temporary .m4a file in the cache directory,
        // subtracting one from every byte to undo the +1 applied by downloadUrlToFile. For
        // example, a stored 0x01 is written as 0x00, and a stored 0x00 wraps to 0xFF.
        File inputFile = getFizySongEncryptedFile(fizySongID);
        if (inputFile.exists() == false)
            return null;
        if (inputFile.canRead() == false)
            return null;
        byte[] buffer = new byte[2048];
        int bytesRead;
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        String path = "";
        try {
            fileInputStream = new FileInputStream(inputFile);
            File cacheDir = context.getCacheDir();
            File outputFile = File.createTempFile("fizy_song", ".m4a", cacheDir);
            path = outputFile.getAbsolutePath();

            fileOutputStream = new FileOutputStream(outputFile);
            while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                for (int i = bytesRead - 1; i >= 0; i--)
                    buffer[i] = (byte) (buffer[i] - 1);
                fileOutputStream.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            path = null;
        } finally {
            if (fileInputStream != null)
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                }
            // Once the output file was opened, its path is returned, or null after a read or write error
            if (fileOutputStream != null)
                try {
                    fileOutputStream.close();
                    return path;
                } catch (IOException e) {
                    return path;
                }
        }

        return null;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Starts a pass; the notify wakes the worker if it is waiting on LOCK.
     */
    public void wake() {
        synchronized (LOCK) {
            woken = true;
            LOCK.notify();
        }
    }

    /**
     * False for every state other than fully mounted, including read-only media.
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Available bytes are available blocks times block size, rendered by formatSize.
     */
    public static String getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return formatSize(availableBlocks * blockSize);
    }

    public static String getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return formatSize(totalBlocks * blockSize);
    }

    @SuppressWarnings("deprecation")
    public static String getAvailableExternalMemorySize() {
        if (isExternalStorageWritable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return formatSize(availableBlocks * blockSize);
        } else {
            // Returned instead of a size when external storage is not mounted writable.
            return "ERROR";
        }
    }

    @SuppressWarnings("deprecation")
    public static String getTotalExternalMemorySize() {
        if (isExternalStorageWritable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return formatSize(totalBlocks * blockSize);
        } else {
            return "ERROR";
        }
    }

    /**
     * Scales bytes to KB and then MB by integer division, never higher, and inserts a comma every
     * three digits from the right. For example, 1,500,000,000 becomes 1464843 KB and then 1430 MB,
     * and with commaOffset 1 the result is 1,430MB. Values under 1024 get no suffix, so 500 gives
     * 500.
     */
    public static String formatSize(long size) {
        String suffix = null;

        if (size >= 1024) {
            suffix = "KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = "MB";
                size /= 1024;
            }
        }

        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }

        if (suffix != null)
            resultBuffer.append(suffix);
        return resultBuffer.toString();
    }

    @Override
    public void run() {
        // Starts true so that the first iteration waits for wake.
        boolean nothingToDo = true;
        while (true) {
            if (nothingToDo) {
                synchronized (LOCK) {
                    try {
                        while (!woken)
                            LOCK.wait();
                        woken = false;
                    } catch (InterruptedException e) {
                    }
                }
            }
            // Reset here so that any early continue below sends the loop back to waiting.
            nothingToDo = true;
            if (context == null)
                continue;
            if (FizyManager.fizyUser == null)
                continue;
            if (FizyDownloader.isExternalStorageWritable() == false)
                continue;
            // Set once a song has been downloaded. The scan stops there and the loop runs again
            // without waiting, so missing songs are fetched one per pass and the playlists are
            // re-read each time.
            boolean shouldCheckAgain = false;
            ArrayList<FizyPlayList> fizyPlayLists = FizyManager.fizyUser.getFizyPlayLists();
            ArrayList<FizySong> fizySongs;
            File file;
            for (FizyPlayList fizyPlayList : fizyPlayLists) {
                if (fizyPlayList.isOffline()) {
                    fizySongs = fizyPlayList.getFizySongs();
                    for (FizySong fizySong : fizySongs) {
                        int fizySongID = Integer.parseInt(fizySong.getFizySongShortID());
                        file = getFizySongEncryptedFile(fizySongID);
                        if (file != null) {
                            // A missing or unreadable file counts as not downloaded, so a file
                            // left unreadable is fetched again.
                            if (file.exists() == false || file.canRead() == false) {
                                String fizySongSecureUrl = fetchFizySongSecureUrl(fizySongID);

                                downloadUrlToFile(fizySongSecureUrl, file);
                                // When no file exists after the attempt, for example after a
                                // failed request, the scan moves on to the next song instead of
                                // ending the pass.
                                if (file.exists() == false)
                                    continue;
                                shouldCheckAgain = true;
                                break;
                            }
                        }
                    }
                    if (shouldCheckAgain)
                        break;
                }
            }
            // Used as a set of every song ID in an offline playlist; the values are always null.
            HashMap<Integer, Object> offlineFizySongIDs = new HashMap<Integer, Object>();
            for (FizyPlayList fizyPlayList : fizyPlayLists) {
                if (fizyPlayList.isOffline()) {
                    fizySongs = fizyPlayList.getFizySongs();
                    for (FizySong fizySong : fizySongs) {
                        int fizySongID = Integer.parseInt(fizySong.getFizySongShortID());
                        offlineFizySongIDs.put(fizySongID, null);
                    }
                }
            }
            // If the external files directory is unavailable or cannot be listed, the pass ends
            // and the worker waits for the next wake.
            if ((context == null) || (context.getExternalFilesDir(null) == null)
                    || (context.getExternalFilesDir(null).listFiles() == null))
                continue;
            File[] downloadDirectoryFiles = context.getExternalFilesDir(null).listFiles();
            if (downloadDirectoryFiles != null) {
                for (int i = 0; i < downloadDirectoryFiles.length; i++) {
                    String fileName = downloadDirectoryFiles[i].getName();
                    // A file named 1234.fizy yields ID 1234 and is deleted when no offline
                    // playlist contains that ID; files with other extensions are left alone.
                    if (fileName.endsWith(".fizy")) {
                        int fizySongID = Integer.parseInt(fileName.replace(".fizy", ""));
                        if (offlineFizySongIDs.containsKey(new Integer(fizySongID)) == false)
                            downloadDirectoryFiles[i].delete();
                    }
                }
            }
            if (shouldCheckAgain)
                nothingToDo = false;
            else
                nothingToDo = true;
        }
    }

    /**
     * Stored songs live in the app's external files directory as <id>.fizy; returns null when no
     * context is set.
     */
    private File getFizySongEncryptedFile(int fizySongID) {
        return (context != null) ? new File(context.getExternalFilesDir(null), fizySongID + ".fizy")
                : null;
    }

    /**
     * Asks the track endpoint for the song's secure URL; its base URL comes from the
     * fizy.download.url system property or a built-in default. The request carries a Basic
     * Authorization header built from fixed credentials, plus the user's Auth-Token when present.
     * Returns track.secure_url from a 200 response, and null on any other status or any exception,
     * including a null parse result.
     */
    private String fetchFizySongSecureUrl(int fizySongID) {
        String fizySongSecureUrl = null;
        try {
            String urlString = System.getProperty("fizy.download.url", "https://api.fizy.example") + "/v1/tracks/" + fizySongID
                    + "?fields=secure_url,artist,album&user_id=" + FizyManager.fizyUser.getUserId();
            HttpGet httpGet = new HttpGet(urlString);
            String credentials = "android" + ":" + "YOUR_API_PASSWORD";
            String encodedData = Base64.encodeToString(credentials.getBytes(),
                    Base64.NO_WRAP);
            httpGet.setHeader("Authorization", "Basic " + encodedData);

            if ((FizyManager.fizyUser != null) && (FizyManager.fizyUser.getAuthToken() != null))
                httpGet.setHeader("Auth-Token", FizyManager.fizyUser.getAuthToken());
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = httpClient.execute(httpGet);

            StatusLine statusLine = httpResponse.getStatusLine();
            if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                JSONObject result = parseJsonObjectFromInputStream(httpResponse.getEntity()
                        .getContent());
                JSONObject trackObject = result.getJSONObject("track");
                fizySongSecureUrl = trackObject.getString("secure_url");
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return fizySongSecureUrl;
    }

    /**
     * Concatenates all lines without separators, which JSON parsing tolerates, and returns null
     * when reading or parsing fails. The readers and the given stream are closed afterwards.
     */
    public JSONObject parseJsonObjectFromInputStream(InputStream jsonInputStream) {
        JSONObject result = null;
        InputStreamReader jsonInputStreamReader = null;
        BufferedReader jsonBufferedReader = null;

        try {
            jsonInputStreamReader = new InputStreamReader(jsonInputStream);
            jsonBufferedReader = new BufferedReader(jsonInputStreamReader);
            StringBuilder jsonStringBuilder = new StringBuilder();
            String jsonLine = "";
            while ((jsonLine = jsonBufferedReader.readLine()) != null)
                jsonStringBuilder.append(jsonLine);
            result = new JSONObject(jsonStringBuilder.toString());
        } catch (Exception e) {

        } finally {
            try {
                jsonBufferedReader.close();
            } catch (IOException e) {
            }
            try {
                jsonInputStreamReader.close();
            } catch (IOException e) {
            }
            try {
                jsonInputStream.close();
            } catch (IOException e) {
            }
        }

        return result;
    }

    private void downloadUrlToFile(String urlString, File file) {
        // The target is made unreadable while it is written, so isFizySongOffline and the worker
        // do not treat a partial file as complete; readability is restored after the attempt
        // whatever its outcome.
        file.setReadable(false);
        HttpClient httpClient = null;
        HttpGet httpGet = null;
        HttpResponse httpResponse = null;
        StatusLine statusLine = null;
        byte[] buffer = new byte[2048];
        int bytesRead = 0;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            httpGet = new HttpGet(urlString);
            httpClient = new DefaultHttpClient();
            httpResponse = httpClient.execute(httpGet);
            statusLine = httpResponse.getStatusLine();
            // Only a 200 response with a body is written; any other response leaves the file as it
            // was.
            if (statusLine.getStatusCode() == HttpStatus.SC_OK && httpResponse.getEntity() != null) {
                try {
                    inputStream = httpResponse.getEntity().getContent();
                    fileOutputStream = new FileOutputStream(file);
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        for (int i = bytesRead - 1; i >= 0; i--)
                            buffer[i] = (byte) (buffer[i] + 1);
                        fileOutputStream.write(buffer, 0, bytesRead);
                    }
                } catch (Exception e) {
                    // A failed transfer deletes the partial file, so the worker later sees the
                    // song as missing.
                    file.delete();
                } finally {
                    if (inputStream != null)
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                        }
                    if (fileOutputStream != null)
                        try {
                            fileOutputStream.close();
                        } catch (Exception e) {
                        }
                }
            }
        } catch (Exception e) {
        }
        file.setReadable(true);
        // Runs after every attempt, successful or not, so the playlist screen reflects the new
        // state.
        PlaylistDetailFragment.refreshlist();
    }

}
