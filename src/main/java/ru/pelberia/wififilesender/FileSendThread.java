/*
 * Sends the selected files and folders to one host over TCP. run() first scans the selection on
 * this background thread, expanding folders through collectFiles. Meanwhile, runnables posted to
 * the UI thread drive a progress dialog whose Cancel button can stop the scan through running. It
 * then connects to port 2904 and writes a text header, one block per directory, and one header
 * plus raw bytes per readable file. Finally it compares the bytes sent with the scanned total to
 * choose the final status.
 */
package ru.pelberia.wififilesender;

import android.app.ProgressDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

class FileSendThread extends Thread {
    final MainActivity activity;
    String host = "";
    /**
     * File content bytes written so far across all files. It is compared with totalBytes to decide
     * whether the transfer succeeded.
     */
    long bytesSent = 0;
    /**
     * Length of the file now being sent, and bytes of it written so far; fileBytesSent restarts at
     * zero for each file.
     */
    long fileLength;
    long fileBytesSent = 0;
    /**
     * Sum of the sizes recorded during scanning, sent in the header as Total.
     */
    long totalBytes = 0;
    /**
     * Relative directory paths in scan order, parents before their children; all are sent before
     * any file.
     */
    List directories = new ArrayList();
    /**
     * Created on the UI thread by PrepareProgressRunnable; the progress runnables posted later all
     * dereference it.
     */
    ProgressDialog progressDialog;
    /**
     * Cleared by CancelClickListener; the scanning loops check it before each entry.
     */
    boolean running = true;

    FileSendThread(MainActivity activity, String host) {
        this.activity = activity;
        this.host = host;
    }

    /**
     * Walks one folder depth-first. It records the folder and each subfolder in directories,
     * returns one entry per file as {absolute path, relative folder, name, length} and adds each
     * length to totalBytes. For rootPath "/sdcard" and folder "Music" holding a.mp3 and a
     * subfolder Rock, directories gains "Music" then "Music/Rock", and a.mp3 gives
     * {"/sdcard/Music/a.mp3", "Music", "a.mp3", its length}.
     */
    List collectFiles(String rootPath, String folder) {
        List files = new ArrayList();
        File rootFolder = new File(rootPath + "/" + folder);
        if (folder == null) {
            folder = rootFolder.getParent();
        }
        directories.add(folder);
        // listFiles returns null for a folder that can't be listed. Such a folder is still
        // recorded in directories but adds no files.
        File[] entries = rootFolder.listFiles();
        if (entries != null) {
            for (int i = 0; i < entries.length; i++) {
                if (!running) {
                    break;
                }

                if (entries[i].isDirectory()) {
                    files.addAll(collectFiles(rootPath, folder + "/" + entries[i].getName()));
                } else {
                    files.add(new String[]{entries[i].getAbsolutePath(), folder, entries[i].getName(), String.valueOf(entries[i].length())});
                    totalBytes += entries[i].length();
                }
            }
        }

        return files;
    }

    @Override
    public void run() {
        // Posted first, so the dialog exists before the progress runnables posted below run on the
        // UI thread.
        activity.runOnUiThread(new PrepareProgressRunnable(this));
        List files = new ArrayList();
        long lastStatusUpdateTime;
        for (int i = 0; i < MainActivity.selectedFiles.size(); i++) {
            if (!running) {
                break;
            }

            // A selected file is stored as {name, size, parent path}. Here it is reshaped into the
            // collectFiles layout, with "/" as its folder.
            files.add(new String[]{((String[]) MainActivity.selectedFiles.get(i))[2] + "/" + ((String[]) MainActivity.selectedFiles.get(i))[0], "/", ((String[]) MainActivity.selectedFiles.get(i))[0], ((String[]) MainActivity.selectedFiles.get(i))[1]});
            totalBytes += Long.valueOf(((String[]) MainActivity.selectedFiles.get(i))[1]);
            activity.runOnUiThread(new FileProgressRunnable(this));
        }

        for (int i = 0; i < MainActivity.selectedDirs.size(); i++) {
            if (!running) {
                break;
            }

            files.addAll(collectFiles(((String[]) MainActivity.selectedDirs.get(i))[2], ((String[]) MainActivity.selectedDirs.get(i))[0]));
            activity.runOnUiThread(new FolderProgressRunnable(this));
        }

        // A cancel during scanning ends the run here, without connecting.
        if (!running) {
            activity.showStatus(R.string.str_canceled);
        } else {
            activity.runOnUiThread(new DismissProgressRunnable(this));
            // Reset before connecting, so a stop left over from an earlier transfer doesn't mark
            // this one canceled at the end.
            activity.stopRequested = false;
            activity.runOnUiThread(new DisableSendButtonRunnable(this));
            activity.showStatus(R.string.str_connecting);
            try {
                // Connection failures go to the catches below, which show an alert;
                // ResetButtonsRunnable is still posted afterwards.
                activity.requestSocket = new Socket(host, 2904);
                activity.runOnUiThread(new SocketConnectedRunnable(this));
                try {
                    // Each file is read in chunks of the socket's send buffer size.
                    int bufferSize = activity.requestSocket.getSendBufferSize();

                    try {
                        OutputStream output = activity.requestSocket.getOutputStream();

                        activity.showStatus(R.string.str_sending);
                        // Every header is encoded with getBytes, which uses the platform default
                        // charset.
                        String stringToSend = "Version:" + activity.version + "\nTotal:" + totalBytes;
                        output.write(stringToSend.getBytes());
                        output.flush();

                        for (int i = 0; i < directories.size(); i++) {
                            stringToSend = "\n\nType:directory\nDirectory:" + directories.get(i);
                            output.write(stringToSend.getBytes());
                            output.flush();
                        }

                        long startTime = System.currentTimeMillis();
                        lastStatusUpdateTime = startTime;

                        for (int i = 0; i < files.size(); i++) {
                            File f = new File(((String[]) files.get(i))[0]);
                            // An unreadable file is skipped without a header. Its scanned bytes
                            // never reach bytesSent, so the transfer ends as not sent.
                            if (f.canRead()) {
                                fileLength = f.length();
                                // For a 5-byte a.txt from the selection this is
                                // "\n\nType:file\nSize:5\nName:a.txt\nDirectory:/\n\n", followed
                                // by exactly 5 content bytes. Size is the length at send time,
                                // which can differ from the length counted into totalBytes.
                                stringToSend = "\n\nType:file\nSize:" + fileLength + "\nName:" + ((String[]) files.get(i))[2] + "\nDirectory:" + ((String[]) files.get(i))[1] + "\n\n";
                                output.write(stringToSend.getBytes());
                                output.flush();

                                if (fileLength > 0) {
                                    FileInputStream fileInput = null;
                                    try {
                                        fileInput = new FileInputStream(f.getAbsolutePath());
                                        byte[] buff = new byte[bufferSize + 1];
                                        int count;
                                        fileBytesSent = 0;
                                        while ((count = fileInput.read(buff, 0, bufferSize)) >= 0) {
                                            output.write(buff, 0, count);
                                            output.flush();
                                            bytesSent += count;
                                            fileBytesSent += count;

                                            // The speed is refreshed at most every 3 seconds, so
                                            // the elapsed whole seconds are at least 3 and the
                                            // division is never by zero. For example, 6,144,000
                                            // bytes after 4,000 ms shows 6000 / 4 = 1500.
                                            if (System.currentTimeMillis() - lastStatusUpdateTime > 3000) {
                                                lastStatusUpdateTime = System.currentTimeMillis();
                                                activity.showStatusMessage(R.string.str_sending, " (" + (bytesSent / 1024) / ((lastStatusUpdateTime - startTime) / 1000) + " " + activity.speedUnit + ")");
                                            }

                                            activity.runOnUiThread(new UpdateProgressTask(this));
                                        }
                                        fileInput.close();
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    } finally {
                                        // A failed write leaves the loop early; the file is closed here too
                                        if (fileInput != null) {
                                            fileInput.close();
                                        }
                                    }
                                }
                            }
                        }

                        output.close();
                        activity.requestSocket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        activity.requestSocket.close();
                    }

                    // A stop request takes precedence over the byte counts when choosing the
                    // status.
                    if (activity.stopRequested) {
                        activity.showStatus(R.string.str_canceled);
                    } else if (totalBytes == bytesSent) {
                        if (totalBytes == 0) {
                            activity.progressBar.setProgress(100);
                        }
                        activity.showStatus(R.string.str_file_sent);
                    } else {
                        activity.showStatus(R.string.str_file_not_sent);
                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                    activity.runOnUiThread(new ShowErrorRunnable(this, e));
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
                activity.runOnUiThread(new ShowErrorRunnable(this, e));
            } catch (IOException e) {
                e.printStackTrace();
                activity.runOnUiThread(new ShowErrorRunnable(this, e));
            }

            activity.runOnUiThread(new ResetButtonsRunnable(this));
        }
    }
}
