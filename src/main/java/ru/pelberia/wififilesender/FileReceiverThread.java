/*
 * Runs the receiving side of the transfer: it listens on TCP port 2904, accepts one sender at a
 * time and writes the directories and files that sender announces under activity.savePath. Each
 * connection carries text header blocks ended by an empty line, which readLine and parseHeaders
 * read. A first block must carry a matching Version and may carry Total; blocks of Type ip,
 * directory or file follow, and a file's raw bytes come right after its block. The counters are
 * written by this thread and read on the UI thread by the Runnables it posts, such as
 * ProgressUpdater, while askToOpenReceived runs from AskToOpenRunner after a complete receive.
 */
package ru.pelberia.wififilesender;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Locale;

/**
 * <p>This class implements communication server behaviour.</p>
 */
class FileReceiverThread extends Thread {
    /**
     * <p>Activity handler.</p>
     */
    final MainActivity activity;
    /**
     * <p>Total number of bytes received.</p>
     */
    long totalReceived = 0;
    /**
     * <p>Number of bytes received for current file.</p>
     */
    long fileBytesReceived = 0;
    /**
     * <p>Size of current file.</p>
     */
    long currentFileSize;
    /**
     * <p>Size of all files to receive.</p>
     */
    long totalSize = 0;
    /**
     * <p>Indicates that is receiving process is running.</p>
     */
    boolean receiving = true;

    /**
     * Constructor sets link to activity.
     *
     * @param activity activity handler
     */
    FileReceiverThread(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * <p>Reads one header block from input data stream.</p>
     * <p>The block ends with an empty line ("\n\n"); the last '\n' is not returned.</p>
     *
     * @param is         stream to read line from
     * @param bufferSize input buffer size
     * @return string that was read
     * @throws IOException on socket/stream error
     */
    private String readLine(InputStream is, int bufferSize) throws IOException {
        int currentByte;
        int totalBytes = 0;
        boolean newLineRecv = false;

        // One extra slot is allocated, and the final '\n' is stored at buffer[totalBytes] without
        // advancing the count. E.g. input "Type:file\nSize:5\n\n" returns "Type:file\nSize:5\n"
        // and leaves the stream at the first byte after the block.
        byte[] buffer = new byte[++bufferSize];

        while ((currentByte = is.read()) != -1) {
            buffer[totalBytes] = (byte) currentByte;
            // A '\n' directly after another '\n' ends the block; any other byte resets the flag.
            if ((newLineRecv) && ((char) currentByte == '\n')) {
                break;
            }
            newLineRecv = ((char) currentByte == '\n');
            totalBytes++;
        }

        // End of stream clears receiving, which stops the block loop in run once the current block
        // is handled.
        if (currentByte == -1) {
            receiving = false;
        }

        return new String(buffer, 0, totalBytes);
    }

    /**
     * <p>Parses received "Key:Value" lines into a map.</p>
     *
     * @param line text block from stream
     * @return HashMap with key-value pairs parsed from line
     */
    private HashMap parseHeaders(String line) {
        HashMap result = new HashMap();
        // Type defaults to empty, so the Type comparisons in run never meet null when a block has
        // no Type line.
        result.put("Type", "");

        for (int cp = 0; cp < line.length(); cp++) {
            int ep = line.indexOf('\n', cp);
            if (ep == -1) {
                // The last line of a stream may end without a newline
                ep = line.length();
            }

            // Empty lines fail the newline check and are skipped. Each line is split at its first
            // ':' only, so "Name:a:b" gives Name -> "a:b"; lines without ':' are dropped and a
            // repeated key keeps its last value. Trace for "Type:file\nSize:5\n": cp 0 finds ep 9
            // and stores Type=file; cp is set to 9 and the increment makes it 10; ep is then 16
            // and Size=5 is stored.
            if ((ep > 0) && (line.charAt(cp) != '\n')) {
                String curVar = line.substring(cp, ep);
                int sdp = curVar.indexOf(':');

                if (sdp != -1) {
                    result.put(curVar.substring(0, sdp), curVar.substring(sdp + 1));
                }

                cp = ep;
            }
        }

        return result;
    }

    /**
     * <p>Resolves a received relative path against the receive directory.</p>
     *
     * @param relative path from the headers
     * @return file inside the receive directory
     * @throws IOException if the path leads outside the receive directory
     */
    private File resolveInReceiveDirectory(String relative) throws IOException {
        // Backslashes are turned into '/', then both paths are made canonical, which resolves "."
        // and ".." and symbolic links before they are compared. E.g. with savePath "/sdcard/recv",
        // "sub/a.txt" passes, while "../x" becomes "/sdcard/x", matches neither the base nor
        // "/sdcard/recv/", and throws.
        String base = new File((activity.savePath + "/").replace('\\', '/')).getCanonicalPath();
        File file = new File((activity.savePath + "/" + relative).replace('\\', '/'));
        String path = file.getCanonicalPath();
        // The separator is appended before the prefix test so that a sibling such as
        // "/sdcard/recv2" does not count as inside "/sdcard/recv".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!path.equals(base) && !path.startsWith(prefix)) {
            throw new IOException("Path outside receive directory: " + relative);
        }
        // The non-canonical file is returned; run uses it to create directories and output files.
        return file;
    }

    /**
     * <p>Ask user if he wants to open received file.</p>
     */
    final void askToOpenReceived() {
        // Nothing is asked when the AskToOpen preference is off; it defaults to on.
        if (activity.prefs.getBoolean("AskToOpen", true)) {
            boolean packageInstalled = true;
            // Exactly one file and no directories offers to open that file. Any other mix offers
            // to open the receive directory, but only when a particular package is installed.
            if ((activity.receivedFilesCount == 1) && (activity.receivedDirsCount == 0)) {
                AlertDialog.Builder alertbox = new AlertDialog.Builder(activity);
                alertbox.setMessage(R.string.open_received_file);
                alertbox.setTitle(R.string.app_name);
                alertbox.setPositiveButton(android.R.string.yes, new OpenReceivedFileListener(this));
                alertbox.setNegativeButton(android.R.string.no, null);
                alertbox.show();
            } else {
                try {
                    // A missing package raises NameNotFoundException, which counts as not
                    // installed, so no dialog appears.
                    if (activity.getPackageManager().getPackageInfo("com.estrongs.android.pop", 0) == null) {
                        packageInstalled = false;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    packageInstalled = false;
                }
                if (packageInstalled) {
                    AlertDialog.Builder alertbox = new AlertDialog.Builder(activity);
                    alertbox.setMessage(R.string.open_directory);
                    alertbox.setTitle(R.string.app_name);
                    alertbox.setPositiveButton(android.R.string.yes, new OpenDirectoryListener(this));
                    alertbox.setNegativeButton(android.R.string.no, null);
                    alertbox.show();
                }
            }
        }
    }

    /**
     * <p>Used to detect file type using extension.</p>
     *
     * @param url filename
     * @return file extension for url given
     */
    final String getFileExtension(String url) {

        // The query part after '?' is cut first, then the text from the last '.' is kept and
        // trimmed at any '%' or '/'. E.g. "photo.JPG?x=1" gives ".JPG" and then ".jpg"; the dot
        // stays in the result, and a name without '.' returns null.
        url = (url.indexOf("?") > -1) ? url.substring(0, url.indexOf("?")) : url;
        if (url.lastIndexOf(".") == -1) {
            return null;
        } else {
            String ext = url.substring(url.lastIndexOf("."));
            ext = (ext.indexOf("%") > -1) ? ext.substring(0, ext.indexOf("%")) : ext;
            ext = (ext.indexOf("/") > -1) ? ext.substring(0, ext.indexOf("/")) : ext;
            return ext.toLowerCase(Locale.getDefault());
        }
    }

    /**
     * <p>File receive procedure is implemented here.</p>
     */
    @Override
    public void run() {
        int port = 2904;
        InputStream is;
        String cmd;
        HashMap cmdMap;
        FileOutputStream fos = null;
        int buffSize;

        activity.showStatus(R.string.str_server_starting);

        try {
            // On failure the alert is posted and run returns at once, so ServerStoppedUpdater is
            // not posted on this path.
            activity.serverSocket = new ServerSocket(port);
        } catch (final IOException exception) {
            exception.printStackTrace();
            activity.runOnUiThread(new ServerStartErrorNotifier(this, exception));
            return;
        }
        try {
            // The socket's receive buffer size sets both the header buffer and the chunk size for
            // file data.
            buffSize = activity.serverSocket.getReceiveBufferSize();
        } catch (SocketException exception) {
            exception.printStackTrace();
            activity.runOnUiThread(new ServerSocketErrorNotifier(this, exception));
            return;
        }

        activity.showStatus(R.string.str_server_running);

        try {
            // accept blocks until the next sender connects and does not return null, so the loop
            // is left only through an IOException, caught below; ServerStoppedUpdater is posted
            // after that.
            while ((activity.responseSocket = activity.serverSocket.accept()) != null) {
                // Cleared when only an IP address was received, or when an alert tells why nothing
                // was, so no result is shown
                boolean showResult = true;
                // Counts start at zero for each connection because askToOpenReceived uses them to
                // choose between its two dialogs.
                activity.receivedDirsCount = 0;
                activity.receivedFilesCount = 0;
                try {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        // Per-connection state is reset here. A stop left over from the previous
                        // transfer would otherwise end this one at once, and receiving must be
                        // true for the block loop to start.
                        activity.stopRequested = false;
                        totalReceived = 0;
                        fileBytesReceived = 0;
                        totalSize = 0;
                        receiving = true;
                        activity.showStatus(R.string.str_receiving);

                        activity.runOnUiThread(new ReceivingStartedUpdater(this));

                        is = activity.responseSocket.getInputStream();
                        cmd = readLine(is, buffSize);
                        cmdMap = parseHeaders(cmd);
                        // Total is the byte count of all file data the sender announces. Without
                        // it totalSize stays 0, so only a transfer with no file bytes counts as
                        // complete; a non-numeric value throws NumberFormatException, which is
                        // handled below.
                        totalSize = cmdMap.containsKey("Total") ? Long.parseLong(cmdMap.get("Total").toString()) : 0;
                        // Version must equal activity.version exactly; otherwise
                        // OldVersionNotifier runs and nothing more is read.
                        if ((cmdMap.containsKey("Version")) && (cmdMap.get("Version").toString().equals(activity.version))) {
                            // Each pass reads one block and acts on its Type; unknown or empty
                            // types are ignored and the next block is read.
                            while ((!activity.stopRequested) && (receiving)) {
                                cmd = readLine(is, buffSize);
                                cmdMap = parseHeaders(cmd);
                                if (cmdMap.get("Type").equals("ip")) {
                                    // An ip block is a one-off address exchange: no result status
                                    // is shown, and receiving is cleared so the loop ends after
                                    // it.
                                    showResult = false;
                                    int ipSize = Integer.parseInt(((String) cmdMap.get("Size")));
                                    byte[] ipBytes = new byte[ipSize];
                                    int bytesRead = is.read(ipBytes, 0, ipSize);
                                    is.skip(2);
                                    receiving = false;
                                    int flags;
                                    if (cmdMap.containsKey("Flags")) {
                                        flags = Integer.parseInt((String) cmdMap.get("Flags"));
                                    } else {
                                        flags = 0;
                                    }
                                    // Bit 1 of Flags forces the address into the recipient field;
                                    // without that bit the field is filled only when it is empty.
                                    // The address is used only if at least 7 bytes were read, and
                                    // the field update is posted to the UI thread.
                                    if (((flags & 1) != 0) || (activity.recipientIpEdit.getText().length() == 0)) {
                                        if (bytesRead >= 7) {
                                            final String newIP = new String(ipBytes, 0, ipSize);
                                            Log.d("WiFiFileSender", "IP received: " + newIP);
                                            activity.runOnUiThread(new IpTextUpdater(this, newIP));
                                        }
                                    }
                                    activity.showStatus(R.string.str_ip_received);
                                } else if (cmdMap.get("Type").equals("directory")) {
                                    // Directory paths go through resolveInReceiveDirectory; mkdirs
                                    // creates any missing parents and simply returns false if the
                                    // directory already exists.
                                    File d = resolveInReceiveDirectory(cmdMap.get("Directory").toString());
                                    d.mkdirs();
                                    activity.receivedDirsCount++;
                                } else if (cmdMap.get("Type").equals("file")) {
                                    boolean keepReading = true;
                                    byte[] buff = new byte[buffSize + 1];

                                    // A file's path is its Directory value, '/', and its Name,
                                    // checked the same way. The file is counted and remembered
                                    // before writing so that OpenReceivedFileListener can open it
                                    // later.
                                    File f = resolveInReceiveDirectory(cmdMap.get("Directory").toString() + "/" + cmdMap.get("Name").toString());

                                    activity.receivedFilesCount++;
                                    activity.lastReceivedFile = f;
                                    // An existing file of that name is truncated and overwritten.
                                    fos = new FileOutputStream(f.getAbsolutePath());
                                    currentFileSize = Long.valueOf(cmdMap.get("Size").toString());
                                    // A Size of 0 leaves an empty file and skips the copy loop.
                                    if (currentFileSize > 0) {
                                        keepReading = true;
                                        long bytesLeft = currentFileSize;
                                        long start = System.currentTimeMillis();
                                        long timerTime = start;
                                        fileBytesReceived = 0;
                                        int bytesRead;
                                        do {
                                            // Each read asks for at most what is left of this
                                            // file, so file data never consumes the next block's
                                            // header. E.g. with buffSize 65536 and Size 100000 the
                                            // reads ask for 65536, then 34464. Once bytesLeft is 0
                                            // the read asks for 0 bytes, returns 0 and ends the
                                            // loop.
                                            bytesRead = is.read(buff, 0, (bytesLeft > buffSize) ? buffSize : (int) bytesLeft);
                                            // A stop request also ends the loop, leaving the file
                                            // partly written.
                                            keepReading = (bytesRead > 0) && (!activity.stopRequested);
                                            if (keepReading) {
                                                fos.write(buff, 0, bytesRead);
                                                fos.flush();
                                                bytesLeft -= bytesRead;
                                                totalReceived += bytesRead;
                                                fileBytesReceived += bytesRead;
                                                // At most about every 3 s the status shows
                                                // totalReceived in KiB divided by the whole seconds
                                                // since this file started. E.g. 3,145,728 bytes
                                                // after 3 s gives 1024. The 3 s gap keeps spentTime
                                                // at 3 or more, never 0.
                                                if (System.currentTimeMillis() - timerTime > 3000) {
                                                    timerTime = System.currentTimeMillis();
                                                    long spentTime = (timerTime - start) / 1000;
                                                    long speed = totalReceived / 1024 / spentTime;
                                                    activity.showStatusMessage(R.string.str_receiving, " (" + String.valueOf(speed) + " " + activity.speedUnit + ")");
                                                }
                                                // A progress refresh is posted after every chunk
                                                // written.
                                                activity.runOnUiThread(new ProgressUpdater(this));
                                            }
                                        } while (keepReading);
                                        // A -1 means the sender closed the stream early; clearing
                                        // receiving ends the block loop.
                                        if (bytesRead == -1) {
                                            receiving = false;
                                        }
                                    }
                                    fos.close();
                                    // The two bytes after the file data are consumed. If the first
                                    // read hits end of stream the second is not attempted, and
                                    // either way the block loop is left.
                                    if ((is.read() == -1) || (is.read() == -1)) {
                                        break;
                                    }
                                }
                            }
                            is.close();
                        } else {
                            activity.runOnUiThread(new OldVersionNotifier(this));
                            showResult = false;
                        }
                    } else {
                        activity.runOnUiThread(new StorageNotMountedNotifier(this));
                        showResult = false;
                    }
                } catch (NumberFormatException exception) {
                    exception.printStackTrace();
                    // A malformed size or total: counted as not received below
                    totalSize = -1;
                } catch (FileNotFoundException exception) {
                    exception.printStackTrace();
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
                // Whatever ended the transfer, its last file and its connection are closed
                try {
                    // fos is kept from earlier files and connections, so it may already be closed;
                    // closing a closed FileOutputStream has no effect.
                    if (fos != null) {
                        fos.close();
                    }
                    activity.responseSocket.close();
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
                if (showResult) {
                    // A stop takes precedence over the byte comparison; otherwise success needs
                    // the bytes received to equal Total exactly.
                    if (activity.stopRequested) {
                        activity.showStatus(R.string.str_canceled);
                    } else if (totalSize == totalReceived) {
                        // With nothing to receive, ProgressUpdater never ran, so the bar is set to
                        // full here.
                        if (totalSize == 0) {
                            activity.progressBar.setProgress(100);
                        }
                        activity.showStatus(R.string.str_file_received);
                        activity.runOnUiThread(new AskToOpenRunner(this));
                    } else {
                        activity.showStatus(R.string.str_file_not_received);
                    }
                }
                // Posted for every accepted connection, whatever the outcome.
                activity.runOnUiThread(new ReceiveFinishedUpdater(this));
            }
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        activity.runOnUiThread(new ServerStoppedUpdater(this));
    }
}
