/*
 * Keeps one sequence number as an 8-byte long at the start of a file, read and written through a
 * single FileChannel opened in the constructor. lock and unLock give callers an exclusive file
 * lock to wrap around read and write, which do not take it themselves. getNewChannel reopens the
 * channel on the same file and close releases both channel and RandomAccessFile; failures are
 * logged rather than thrown.
 */
package com.ctrip.ubt.mobile.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class MsgSequenceNumFile {


    private FileChannel channel = null;
    private RandomAccessFile raf = null;
    private File lockFile=null;

    /**
     * Create lock object of specified path data file, if the file does not exist, create a new file
     *
     * @param fileName data file name
     */
    public MsgSequenceNumFile(String fileName) {
        // If any step fails the error is only logged and channel stays null, so lock then returns
        // null, read returns -1 and write returns 0.
        try {
            lockFile=new File(fileName);
            if (!lockFile.exists()) {
                    lockFile.createNewFile();

            } else {

                // A directory at the path is deleted and replaced by a regular file so
                // RandomAccessFile can open it.
                if (lockFile.isDirectory()) {
                    lockFile.delete();
                    lockFile.createNewFile();
                }
            }

            raf = new RandomAccessFile(lockFile, "rw");
            channel = raf.getChannel();
        } catch (IOException e) {
            LogCatUtil.e("UBTMobileAgent", e.getMessage(), e);
        }
    }

    /**
     * get file lock
     */
    public FileLock lock() {
        FileLock lock = null;
        if (channel != null) {
            try {
                // Blocks until an exclusive lock on the whole file is granted; returns null when
                // the channel is missing or locking throws.
                lock = channel.lock();
            } catch (Exception e) {
                LogCatUtil.e("UBTMobileAgent", e.getMessage(), e);
            }
        }
        return lock;
    }

    /**
     * release file lock
     */
    public void unLock(FileLock lock) {
        if (lock != null) {
            try {
                lock.release();
            } catch (IOException e) {
                LogCatUtil.e("UBTMobileAgent", e.getMessage(), e);
            }
        }
    }

    /**
     * Write the seqNum at the start of the file, return the number of bytes written
     */
    public int  write(long seqNum){
        ByteBuffer sendBuff=ByteBuffer.allocate(8);
        sendBuff.clear();
        sendBuff.putLong(seqNum);
        int size=0;
        try {
            // Always writes from offset 0, overwriting the previous 8 bytes rather than appending.
            channel.position(0);
            // After putLong the position is 8; flip sets it back to 0 with limit 8 so the write
            // sends all eight bytes.
            sendBuff.flip();
            size=channel.write(sendBuff);
            // Forces the content to the storage device without the file metadata; size is 8 on
            // success and stays 0 when an error is logged.
            channel.force(false);
            LogCatUtil.i("UBTMobileAgent", "write seqNum:" +seqNum+" size: "+size);
        }catch (Throwable throwable) {
            LogCatUtil.e("UBTMobileAgent", throwable.getMessage(), throwable);
        }
        return  size;
    }

    /**
     * return the seqNum or -1 for failed
     */
    public long read(){
        long value=0;
        ByteBuffer getBuffer=ByteBuffer.allocate(8);
        getBuffer.clear();
        try {
            channel.position(0);
           int size= channel.read(getBuffer);
            // A new empty file gives -1 at end of file, so fewer than eight bytes yields 0 rather
            // than -1; after write(5), read returns 5.
            if(size!=8){
                return value;
            }
        }catch (Throwable throwable) {
            LogCatUtil.e("UBTMobileAgent", throwable.getMessage(), throwable);
            return -1;
        }
        getBuffer.flip();
        value=getBuffer.getLong();
       return value;
    }

    public void getNewChannel() {
        // Closing first drops the old channel and any locks it held before a fresh one is opened
        // on the same file.
        close();
        try {
            raf = new RandomAccessFile(lockFile, "rw");
            channel = raf.getChannel();
        } catch (Throwable e) {
            LogCatUtil.e("UBTMobileAgent", e.getMessage(), e);
        }

    }

    public void close() {
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException e) {
                LogCatUtil.e("UBTMobileAgent", e.getMessage(), e);
            }
            channel = null;
        }
        if (raf != null) {
            try {
                raf.close();
            } catch (IOException e) {
                LogCatUtil.e("UBTMobileAgent", e.getMessage(), e);
            }
            raf = null;
        }
    }
}
