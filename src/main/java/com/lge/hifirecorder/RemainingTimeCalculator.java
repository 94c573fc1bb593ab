/*
 * Estimates how many seconds of recording fit, by dividing usable free bytes in the target
 * directory by a bytes-per-second rate. The rate comes from the enter mode, the preset and the
 * file type, or from a given bit rate. The public timeRemaining overloads set the directory, mode
 * and limits, then call the private timeRemaining. That private method caps the result by a
 * maximum time, a maximum size, or the remaining size of a file being written. Results depend on
 * state kept between calls, such as the last block count, the time the file size last changed and
 * the cached free bytes, so reset clears the limits and the cached bytes.
 */
package com.lge.hifirecorder;

import android.content.Context;
import android.os.StatFs;
import android.os.SystemClock;

import com.lge.hifirecorder.utils.FileTypeSingleTon;
import com.lge.hifirecorder.utils.VRCheckUtils;
import com.lge.hifirecorder.utils.VRConfig;
import com.lge.utils.VRLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class RemainingTimeCalculator {
    static final String TAG = "VRRemainingTimeCalculator";
    private File mRecordingFile;
    private File mFinalDirectory = null;
    /**
     * The mNow value at which the recording file's size was last seen to change. -1 forces it to
     * be taken on the next check.
     */
    private long mFileSizeChangedTime;
    private long mLastFileSize;
    /**
     * Maps M4A sampling rates to bit rates. Rates not listed fall back to the 96000 entry.
     */
    private Map<Integer, Integer> m4aBitRate = new HashMap<>(4);
    /**
     * Starts at 12000 and is overwritten by setBitRate or setTrimBitRate. It is the divisor in
     * every time estimate.
     */
    private int mBytesPerSecond = 12000;
    private long mMaxBytes;
    private long mLastBlocks;
    private long mBlockSize;
    private long mNow;
    private Context mContext = null;
    private int mEnterMode = 0;
    private int mStorageIndex = 0;

    /**
     * When true, no free-space reserve is subtracted, as getLowerLimitMemorySize shows.
     */
    private boolean isFromTrimmer;
    /**
     * Free bytes after the reserve, possibly capped by a size limit. diskSpaceAvailableSize
     * returns it while it is positive.
     */
    private long mAvailMemoryBytes;
    /**
     * A time cap in seconds. -1 means none, and it is only applied when it is above 0.
     */
    private long mMaxTimes;

    private static final int DEF_SAMPLING_VALUE = 96000;
    public RemainingTimeCalculator(Context context, boolean isFromEditor) {
        mContext = context;
        isFromTrimmer = isFromEditor;
        intializeBitRateForM4a();

    }

    private void intializeBitRateForM4a() {
        //For M4a file , bit rate is proportional to sampling rate, For better accuracy increase bitrate for Other sampling rates.
        m4aBitRate.put(44100, 96000);
        m4aBitRate.put(48000, 112000);
        m4aBitRate.put(88200, 192000);
        m4aBitRate.put(96000, 224000);
    }

    /**
     * Mode 3 uses a fixed Temp directory under the app's data folder. Other modes use the internal
     * directory when storageIndex is 0 and the external one otherwise. The directory is created if
     * it is missing.
     */
    private void setFinalDirectory(int enterMode, int storageIndex) {
        if (3 == enterMode) {
            mFinalDirectory = new File("/data/data/com.lge.hifirecorder/Temp");
        } else {
            if (storageIndex == 0) {
                mFinalDirectory = new File(VRConfig.HIFIRECORDER_INTERNAL_SDCARD_DIR);
            } else {
                mFinalDirectory = new File(VRConfig.HIFIRECORDER_EXTERNAL_SDCARD_DIR);
            }
        }
        if (mFinalDirectory != null) {
            if (!mFinalDirectory.exists()) {
                if (mFinalDirectory.mkdirs()) {
                    VRLog.i(TAG, "success mFinalDirectory.mkdir() => " + mFinalDirectory.getAbsolutePath());
                }
            }
        }

    }

    private void setFileSizeLimit(File file, long maxBytes) {
        mRecordingFile = file;
        mMaxBytes = maxBytes;
    }

    /**
     * Clears the limits and the cached free bytes. mFileSizeChangedTime becomes -1, so the next
     * file check restarts the stall timer.
     */
    public void reset() {
        mFileSizeChangedTime = -1L;
        mMaxTimes = -1L;
        mEnterMode = 0;
        mStorageIndex = 0;
        mMaxBytes = -1L;
        mAvailMemoryBytes = 0;
        mRecordingFile = null;
    }

    public long timeRemaining(int enterMode, int storageIndex) {
        VRLog.i(TAG, "1. timeRemaining : mode & storage index");
        //check whether recording mode is changed if yes set the bitrate and temp recording directory
        if (mEnterMode != enterMode) {
            setFinalDirectory(enterMode, storageIndex);
            setBitRate(enterMode);
        } else if (mStorageIndex != storageIndex) {
            setFinalDirectory(enterMode, storageIndex);
        } else {
            setFinalDirectory(enterMode, storageIndex);
        }
        mMaxTimes = -1L;
        mEnterMode = enterMode;
        mStorageIndex = storageIndex;
        mMaxBytes = -1L;
        mRecordingFile = null;

        // Mode 5 is capped at 43200 seconds. This overload also drops any time limit, size limit
        // or file.
        if (5 == enterMode) {
            return Math.min(timeRemaining(), 43200L);
        } else {
            return timeRemaining();
        }
    }

    /**
     * Like the two-argument form, but maxTimes is applied as a cap in seconds when it is positive.
     */
    public long timeRemaining(int enterMode, int storageIndex, long maxTimes) {
        VRLog.i(TAG, "2. timeRemaining : mode & storage index & maxTimes");
        if (mEnterMode != enterMode) {
            setFinalDirectory(enterMode, storageIndex);
            setBitRate(enterMode);
        } else if (mStorageIndex != storageIndex) {
            setFinalDirectory(enterMode, storageIndex);
        } else {
            setFinalDirectory(enterMode, storageIndex);
        }
        mMaxTimes = maxTimes;
        mEnterMode = enterMode;
        mStorageIndex = storageIndex;
        mMaxBytes = -1L;
        mRecordingFile = null;
        return timeRemaining();
    }

    public long timeRemaining(int enterMode, int storageIndex, File file, long maxBytes) {
        VRLog.i(TAG, "3. timeRemaining : mode & storage index & maxBytes");
        if (mEnterMode != enterMode) {
            setFinalDirectory(enterMode, storageIndex);
            setBitRate(enterMode);
        } else if (mStorageIndex != storageIndex) {
            setFinalDirectory(enterMode, storageIndex);
        } else {
            setFinalDirectory(enterMode, storageIndex);
        }
        // A new limit is stored only when the file or maxBytes differ from the current ones. That
        // keeps the file reference between calls for the same recording.
        if ((file == null) || (!file.equals(mRecordingFile)) || (mMaxBytes != maxBytes)) {
            this.setFileSizeLimit(file, maxBytes);
        }
        mMaxTimes = -1;
        mEnterMode = enterMode;
        mStorageIndex = storageIndex;

        return timeRemaining();
    }

    /**
     * Estimates for a trim or edit: the rate is bitRate/8 + 400 bytes per second, and free bytes
     * are capped by maxBytes. With maxBytes 1640000 and bitRate 128000, the rate is 16400, giving
     * 100.0 seconds when that much space is free.
     */
    public double millsTimeRemaining(int enterMode, int storageIndex, long maxBytes, int bitRate) {
        VRLog.i(TAG, "millsTimeRemaining : enterMode & storageIndex index & maxBytes & bitrate");
        setTrimBitRate(bitRate);
        if (mEnterMode != enterMode) {
            setFinalDirectory(enterMode, storageIndex);
        } else if (mStorageIndex != storageIndex) {
            setFinalDirectory(enterMode, storageIndex);
        } else {
            setFinalDirectory(enterMode, storageIndex);
        }
        setFileSizeLimit(null, maxBytes);
        mMaxTimes = -1;
        mEnterMode = enterMode;
        mStorageIndex = storageIndex;
        calculateAvailableMemory();
        double blockRemainTime = Math.min(mLastBlocks * mBlockSize / mBytesPerSecond, 43200.0);
        mAvailMemoryBytes = Math.min(mAvailMemoryBytes, mMaxBytes);
        return  (double)mAvailMemoryBytes / mBytesPerSecond;
    }

    /**
     * Reserve blocks are subtracted from the free blocks. With 4096-byte blocks and a reserve of
     * 20971520 bytes, that is 20971520/4096+1 = 5121 blocks, so 100000 free blocks leave 94879. On
     * an exception, blocks stays 0, and mBlockSize and mNow keep their previous values.
     */
    private void calculateAvailableMemory() {
        //Calculate the available memory in storage
        long blocks = 0;
        StatFs fs;
        try {
            fs = new StatFs(mFinalDirectory.getAbsolutePath());
            mBlockSize = fs.getBlockSizeLong();
            int lowerLimitMemory = getLowerLimitMemorySize();
            long minFreeBlocks = (lowerLimitMemory / mBlockSize + 1);
            blocks = fs.getAvailableBlocksLong() - minFreeBlocks;
            mNow = SystemClock.elapsedRealtime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        VRLog.i(TAG, "Remain Block  " + blocks + " Block size:" + mBlockSize);
        mLastBlocks = blocks;
        mAvailMemoryBytes = mLastBlocks * mBlockSize;
    }

    private long timeRemaining() {
        VRLog.i(TAG, "timeRemaining Calc Enter Mode " + mEnterMode);
        // Returns 0 when the directory is missing, without querying the filesystem.
        if (false == mFinalDirectory.exists()) {
            // to make sure the directory can be used
            VRLog.e(TAG, "mFinalDirecotry not exist : " + mFinalDirectory);
            return 0;
        }
        calculateAvailableMemory();
        // The rate is refreshed on every estimate, so a preset or file-type change is picked up
        // even when the mode is unchanged.
        setBitRate(mEnterMode);
        // Can be negative when fewer blocks are free than the reserve needs.
        long avlSizeTime = mLastBlocks * mBlockSize / mBytesPerSecond;
        // no file to check utill now
        // return time remaining
        if (null == mRecordingFile) {
            VRLog.d(TAG, "mMaxTimes = " + mMaxTimes + ", mMaxBytes = " + mMaxBytes);
            // A positive time limit takes precedence over a size limit when no file is set.
            if (0 < mMaxTimes) {
                // check remaining time that corresponds to the max size
                VRLog.e(TAG, "1. mAvailMemoryBytes " + mAvailMemoryBytes + " mBytesPerSecond " + mBytesPerSecond);
                long allowedTime = mMaxTimes;
                return Math.min(avlSizeTime, allowedTime);
            } else if (0 < mMaxBytes) {
                // check remaining time that corresponds to the max size
                mAvailMemoryBytes = Math.min(mAvailMemoryBytes, mMaxBytes);
                avlSizeTime = mAvailMemoryBytes / mBytesPerSecond;

                if ((2 == mEnterMode) || (VRCheckUtils.isAttachMode(mEnterMode))) {
                    // round down to whole minutes
                    if (avlSizeTime > 60) {
                        avlSizeTime = (avlSizeTime / 60) * 60;
                    }
                }
            }
            VRLog.i(TAG, "2. mAvailMemoryBytes " + mAvailMemoryBytes + " mBytesPerSecond " + mBytesPerSecond);
            return avlSizeTime;
        }

        // Building a new File reads the current length rather than relying on the old object.
        mRecordingFile = new File(mRecordingFile.getAbsolutePath()); //To refresh the reference to the file
        long tempFileSize = mRecordingFile.length();

        // just check once
        if ((mFileSizeChangedTime == -1) || (tempFileSize != mLastFileSize)) {
            mFileSizeChangedTime = mNow;
            mLastFileSize = tempFileSize;
        }
        VRLog.i(TAG, "3. mAvailMemoryBytes  " + mAvailMemoryBytes + " mMaxBytes : " + mMaxBytes);
        //  initial size of file + available size in storage should not cross maxbytes.
        mAvailMemoryBytes = Math.min(mAvailMemoryBytes, (mMaxBytes - tempFileSize));
        long delayTime = (mNow - mFileSizeChangedTime) / 1000;
        // check remaining time that corresponds to the max size
        long remainingAvailSize = (mMaxBytes - tempFileSize) / (long) mBytesPerSecond;

        // to consider the writing delay of file system, recorder need the margin - 1 sec
        return Math.min(avlSizeTime, (remainingAvailSize - delayTime - 1));
    }

    /**
     * Uses the raw free-block count and its own fixed reserves rather than
     * getLowerLimitMemorySize. Storage index 0 must exceed 20971520/blockSize+1 blocks, and other
     * indices 24117248/blockSize+1. Any exception returns false.
     */
    public boolean diskSpaceAvailable() {

        boolean available = false;
        try {
            StatFs fs = new StatFs(mFinalDirectory.getAbsolutePath());
            long blockSize = fs.getBlockSizeLong();
            // Blocks available to applications
            long blocks = fs.getAvailableBlocksLong();
            long minFreeBlocks = (24117248L / blockSize + 1);
            long minSystemFreeBlocks =  20971520L / blockSize + 1;
            VRLog.i(TAG, "diskSpaceAvailable(): blocks = " + blocks
                     + "\n minFreeBlocks =" + minFreeBlocks
                     + "\n minSystemFreeBlocks = " + minSystemFreeBlocks);

            // using recording storage - more than 23M, using system storage - more than 20M
            available = (0 == mStorageIndex) ?
                    blocks > minSystemFreeBlocks :
                    blocks > minFreeBlocks;
        } catch (Exception ex) {
            VRLog.e(TAG, "diskSpaceAvailable(): Exception");
            return false;
        }
        return available;
    }

    /**
     * Returns the cached value while it is positive. Otherwise it queries the filesystem, and it
     * stores 0 when that query fails.
     */
    public long diskSpaceAvailableSize() {
        if (mAvailMemoryBytes > 0) {
            return mAvailMemoryBytes;
        }

        try {
            StatFs fs = new StatFs(mFinalDirectory.getAbsolutePath());
            long blockSize = fs.getBlockSizeLong();
            long minFreeBlocks = (getLowerLimitMemorySize() / blockSize + 1);
            long blocks = fs.getAvailableBlocksLong() - minFreeBlocks;

            mAvailMemoryBytes = blocks * blockSize;
        } catch (Exception ex) {
            VRLog.e(TAG, "diskSpaceAvailableSize(): Exception");
            mAvailMemoryBytes = 0;
        }
        return mAvailMemoryBytes;
    }

    /**
     * The reserve is 20971520 bytes for storage index 0 and 24117248 for other indices, and 0 when
     * built for the editor.
     */
    private int getLowerLimitMemorySize() {
        int lowerLimitMemory;
        if (!isFromTrimmer) {
            lowerLimitMemory = 0 == mStorageIndex ?
                   20971520 :
                   24117248;
        } else {
            lowerLimitMemory = 0;
        }
        return lowerLimitMemory;
    }

    /**
     * Modes 1 and 3 use 12000 bytes per second for the normal preset and the format-based rate
     * otherwise. Every other mode uses 1600.
     */
    private void setBitRate(int enterMode) {
        if ((1 == enterMode
            || 3 == enterMode)) {
            if (VRCheckUtils.isPresetNormalMode()) {
                mBytesPerSecond = 12000;
            } else {
                mBytesPerSecond = getFormatedBitRate();
            }
        } else {
            mBytesPerSecond = 1600;
        }
    }

    private void setTrimBitRate(int bitRate) {
        mBytesPerSecond = (bitRate / 8) + 400; //slightly above the calculation
        VRLog.i(TAG, "setTrimBitRate(): mBytesPerSecond = " + mBytesPerSecond);
    }

    /**
     * Starts from the raw PCM rate, sampling rate × bit depth × channels / 8. For example, 48000 ×
     * 24 × 2 / 8 = 288000. WAV keeps it as is, FLAC takes 0.625 of it (180000 in that example),
     * and M4A uses the table's bit rate × channels / 8 (112000 × 2 / 8 = 14000 at 48000 Hz).
     */
    private int getFormatedBitRate() {
        mBytesPerSecond = (VRConfig.sAudioSamplingRateGeneral * VRConfig.sAudioBitDepthGeneral * VRConfig.sAudioChannelGeneral) / 8;
        FileTypeSingleTon.getInstance(mContext);
        String fileType = FileTypeSingleTon.getFileType(mContext);
        // Any other file type keeps the raw PCM rate.
        switch (fileType) {
            case "WAV":
                //It is the Raw bit rate
                break;
            case "FLAC":
                mBytesPerSecond = (int) (mBytesPerSecond * 0.625F);
                //Approximate calculation of bit rate for flac (WAV BitRate * 0.625)
                break;
            case "M4A":
                Integer sample_rate = m4aBitRate.get(VRConfig.sAudioSamplingRateGeneral);
                // Sampling rates missing from the table use the 96000 entry, 224000.
                if (null == sample_rate) {
                   //bitrate should be proportional to the channel, considering stereo
                   sample_rate = m4aBitRate.get(DEF_SAMPLING_VALUE);
                }
                mBytesPerSecond = sample_rate * VRConfig.sAudioChannelGeneral / 8;
                break;
        }
        return mBytesPerSecond;
    }
}
