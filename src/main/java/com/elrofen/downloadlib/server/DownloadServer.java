/*
 * Runs each download as a Task on a cached thread pool, with at most one Task per URL registered
 * in tasks. onStartCommand starts, stops or deletes by action. Stop and delete only set volatile
 * flags, which the Task's read loop checks between buffers. A Task reads the saved progress from
 * DownloadDB, asks for the remaining bytes with a Range header, and writes them into the file at
 * the saved offset, saving progress and broadcasting about every 200 ms. When a Task ends it
 * unregisters itself, and on the main thread the service stops once no task remains.
 */
package com.elrofen.downloadlib.server;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.elrofen.downloadlib.bean.FileInfo;
import com.elrofen.downloadlib.policy.db.DownloadDB;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files on its own threads. Actions "com.elrofen.download.start" / ".stop" / ".end"
 * (delete) with extra "file_info" (FileInfo); it reports by broadcasts
 * "com.elrofen.download.result." + init, init.fail, load.part, load.stop, load.delete, load.fail,
 * finish, each with the FileInfo in "file_info". A stopped or failed download resumes from the
 * bytes it has (HTTP Range).
 */
public class DownloadServer extends Service {

    private static final String ACTION = "com.elrofen.download.";
    private static final String RESULT = "com.elrofen.download.result.";

    private final Map<String, Task> tasks = new ConcurrentHashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FileInfo info = intent == null ? null : intent.getParcelableExtra("file_info");
        if (info == null || info.url == null || info.localPath == null) {
            return START_NOT_STICKY;
        }
        Task task = tasks.get(info.url);
        String action = String.valueOf(intent.getAction());
        if (action.equals(ACTION + "start")) {
            // A new task starts only if none is registered for the url, or if the registered one
            // is stopping without deleting. The new task then replaces the old one in the map.
            if (task == null || (task.stop && !task.delete)) {
                task = new Task(info);
                tasks.put(info.url, task);
                pool.execute(task);
            }
        } else if (action.equals(ACTION + "stop")) {
            if (task != null) {
                task.stop = true;
            }
        } else if (action.equals(ACTION + "end")) {
            // The running task deletes the file and row itself once its loop breaks.
            if (task != null) {
                task.delete = true;
            } else {
                // With nothing running for this url, the file and stored progress are removed here
                // and load.delete is broadcast at once.
                new File(info.localPath).delete();
                DownloadDB.getInstance(this).delete(info.url);
                send("load.delete", info);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Running tasks see the flag, save their progress and broadcast load.stop. shutdown lets
        // them finish rather than interrupting them.
        for (Task task : tasks.values()) {
            task.stop = true;
        }
        pool.shutdown();
        super.onDestroy();
    }

    /**
     * Broadcasts a snapshot of the four fields, and setPackage limits it to receivers in this app.
     */
    private void send(String result, FileInfo info) {
        FileInfo copy = new FileInfo();
        copy.url = info.url;
        copy.localPath = info.localPath;
        copy.size = info.size;
        copy.finished = info.finished;
        Intent intent = new Intent(RESULT + result);
        intent.setPackage(getPackageName());
        intent.putExtra("file_info", copy);
        sendBroadcast(intent);
    }

    private class Task implements Runnable {
        private final FileInfo info;
        volatile boolean stop;
        volatile boolean delete;

        Task(FileInfo info) {
            this.info = info;
        }

        @Override
        public void run() {
            DownloadDB db = DownloadDB.getInstance(DownloadServer.this);
            File file = new File(info.localPath);
            FileInfo stored = db.get(info.url, info.localPath);
            // The stored offset is trusted only if the file is at least that long. For example,
            // stored 5000 with a 3000-byte file gives from = 0.
            long from = stored != null && file.length() >= stored.finished ? stored.finished : 0;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(info.url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                if (from > 0) {
                    connection.setRequestProperty("Range", "bytes=" + from + "-");
                }
                int code = connection.getResponseCode();
                // A server that ignores Range answers 200 with the whole body, so writing restarts
                // at offset 0.
                if (code != HttpURLConnection.HTTP_PARTIAL) {
                    from = 0;
                }
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("HTTP " + code);
                }
                String header = connection.getHeaderField("Content-Length");
                long length = header == null ? -1 : Long.parseLong(header.trim());
                // For a 206, Content-Length counts only the remaining bytes: from 5000 plus length
                // 7000 gives size 12000. Without the header, size stays 0 until finish.
                info.size = length < 0 ? 0 : from + length;
                info.finished = from;
                db.save(info);
                send("init", info);
            } catch (IOException | NumberFormatException e) {
                send("init.fail", info);
                end(connection);
                return;
            }
            load(connection, file, db);
            end(connection);
        }

        private void load(HttpURLConnection connection, File file, DownloadDB db) {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            long lastReport = System.currentTimeMillis();
            try (InputStream in = connection.getInputStream(); RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                out.seek(info.finished);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // The flags are checked after each read, so the buffer just read is dropped
                    // and nothing more is written.
                    if (delete || stop) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    info.finished += n;
                    // This throttles database writes and load.part broadcasts to about one every
                    // 200 ms.
                    if (System.currentTimeMillis() - lastReport >= 200) {
                        lastReport = System.currentTimeMillis();
                        db.save(info);
                        send("load.part", info);
                    }
                }
                if (!delete && !stop) {
                    // Trims the file to the bytes written, which cuts off any longer leftover
                    // content when a download restarted at 0.
                    out.setLength(info.finished);
                }
            } catch (IOException e) {
                // Progress is saved so the next start resumes from here.
                db.save(info);
                send("load.fail", info);
                return;
            }
            if (delete) {
                file.delete();
                db.delete(info.url);
                send("load.delete", info);
            } else if (stop) {
                db.save(info);
                send("load.stop", info);
            } else {
                // When the server gave no length, the bytes received become the size.
                if (info.size <= 0) {
                    info.size = info.finished;
                }
                // The row is removed, so a later start for this url downloads from byte 0 again.
                db.delete(info.url);
                send("finish", info);
            }
        }

        private void end(HttpURLConnection connection) {
            if (connection != null) {
                connection.disconnect();
            }
            // remove(key, value) drops the entry only while it still maps to this task, so a
            // replacement task started for the same url stays registered.
            tasks.remove(info.url, this);
            // The emptiness check runs on the main thread, after any start command already queued
            // there has registered its task.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (tasks.isEmpty()) {
                        stopSelf();
                    }
                }
            });
        }
    }
}
