package com.welronex.blelib.modem;

import android.util.Log;

import com.welronex.blelib.BleHelper;
import com.welronex.blelib.check.CRC;
import com.welronex.blelib.check.CRC16;
import com.welronex.blelib.check.CRC8;
import com.welronex.parse.utils.HexUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeoutException;

/**
 * 使用 Ymodem 协议传输文件，文件数据以128字节为单位发送；数据块为1024字节时使用STX指令标志.
 */
public class YModem {
    protected static final int MAXERRORS = 10; //最大次数
    protected static final byte SOH = 0x01;//128字节数据大小的指令标志
    protected static final byte STX = 0x02;//1024大小数据的指令标志
    /**
     * OK and ST_C are both 0x43, the 'C' that requests CRC16.
     */
    protected static final byte OK = 0X43;
    protected static final byte NAK = 0x15;
    protected static final byte ACK = 0x06;//应答
    protected static final byte EOT = 0x04;//传输结束
    protected static final byte CAN = 0x18;
    protected static final byte ST_C = 0x43;
    protected static final byte CPMEOF = 0x1A;
    /**
     * One 60 s budget covers both receiver waits in send, because the timer is started only once.
     */
    protected static final int WAIT_FOR_RECEIVER_TIMEOUT = 60 *

            1000;
    protected static final int SEND_BLOCK_TIMEOUT = 10 * 1000; //发送每一功指令超时时间
    protected static final int BLOCK_TIMEOUT = 1000;

    private String TAG = getClass().getSimpleName();

    /**
     * Filled by setBytesData and read by readByte; index -1 means no byte is readable until new
     * data arrives.
     */
    private byte[] tempBytes;
    private int index = 0;
    private SendFileCallBack updateCallBack;
    private long lastTime = 0;
    /**
     * Set while batchSend runs, so each file ends with EOT only and the end block follows the last.
     */
    private boolean isBatch = false;

    /**
     * Static, so all instances share them; send resets both at the start of each file.
     */
    public static int sCurrentPro; //当前发送指令条数
    public static int sCountPro; //文件总共指令条数

    /**
     * 构造方法
     *
     * @param updateCallBack
     */
    public YModem(SendFileCallBack updateCallBack) {
        this.updateCallBack = updateCallBack;
    }

    /**
     * 发送文件
     *
     * @param file
     * @throws IOException
     */
    public void send(File file) throws IOException {
        try (DataInputStream inFile = new DataInputStream(new FileInputStream(file))) {
            sCountPro = sCurrentPro = 0; // 初始化
            byte[] dataBlockBuffer = new byte[128];
            Timer timer = new Timer(WAIT_FOR_RECEIVER_TIMEOUT); //超时定时器

            timer.start();
            //等待接收方请求
            CRC crc = waitReceiverRequest(timer) ? new CRC16() : new CRC8();

            //6、发送起始数据块
            String name = file.getName() + '\0' + file.length() + " " + (System.currentTimeMillis() / 1000) + " " + 0; //file info data
            // Header plus data blocks: a 300-byte file gives ceil(300/128) + 1 = 4.
            sCountPro = (int) Math.ceil(file.length() / (double) dataBlockBuffer.length) + 1; //文件指令条数
            // Zero-padded or cut to 128 bytes, so sendBlock adds no 0x1A fill.
            sendBlock(0, Arrays.copyOf(Arrays.copyOf(name.getBytes(), dataBlockBuffer.length), dataBlockBuffer.length), dataBlockBuffer.length, crc);

            //7、等待接收设备请求 ======开始发送文件数据指令======
            waitReceiverRequest(timer); //等待再次请求

            //发送文件数据指令
            sendDataBlocks(inFile, 1, crc, dataBlockBuffer);

            //8、发送EOT
            sendEOT(crc);
        }
    }

    /**
     * 批量发送
     *
     * @param files
     * @throws IOException
     */
    public void batchSend(File... files) throws IOException {
        isBatch = true;
        try {
            for (File file : files) {
                send(file);
            }
        } finally {
            isBatch = false;
        }
        sendBatchStop();
    }

    /**
     * 结束批量发送
     *
     * @throws IOException
     */
    private void sendBatchStop() throws IOException {
        Timer timer = new Timer(WAIT_FOR_RECEIVER_TIMEOUT);

        timer.start(); //启动
        //等待接收方请求
        CRC crc = waitReceiverRequest(timer) ? new CRC16() : new CRC8();

        // An all-zero block 0 (empty file name) tells the receiver that no more files follow.
        sendBlock(0, new byte[128], 128, crc); //批量发送完毕
    }

    /**
     * 等待接收设备的请求 -> C: CRC16, NAK: CRC8
     *
     * @param timer
     * @return true: CRC16  false: CRC8
     */
    protected boolean waitReceiverRequest(Timer timer) throws IOException {
        updateCallBack.progress(sCurrentPro, sCountPro, "正在链接...");
        boolean gotCRC16Request;
        try {
            do {
                byte response = readByte(timer);
                if (response == NAK) { //NAK
                    gotCRC16Request = false;
                    break;
                } else if (response == ST_C) { //C
                    gotCRC16Request = true;
                    break;
                }
            } while (true);
        } catch (TimeoutException tex) {
            updateCallBack.failure("链接超时!!");
            throw new IOException("链接超时!!");
        }

        return gotCRC16Request;
    }

    /**
     * 发送文件（dataStream）的所有数据块
     *
     * @param fileDataStream
     * @param blockNumber
     * @param crc
     * @param dataBlockBuffer
     * @throws IOException
     */
    protected void sendDataBlocks(DataInputStream fileDataStream, int blockNumber, CRC crc, byte[] dataBlockBuffer) throws IOException {
        updateCallBack.progress(sCurrentPro, sCountPro, "开始发送文件 ...");
        //按缓冲区大小分包发送
        int sizeInBuffer;
        // A short read is padded with 0x1A in sendBlock and sent at full length.
        while ((sizeInBuffer = fileDataStream.read(dataBlockBuffer)) != -1) {
            sendBlock(blockNumber, dataBlockBuffer, sizeInBuffer, crc);
            blockNumber++;
        }
        updateCallBack.progress(sCurrentPro, sCountPro, "\n文件发送完成 ...");
    }

    /**
     * 发送EOT
     *
     * @param crc
     * @throws IOException
     */
    protected void sendEOT(CRC crc) throws IOException {
        //提示用户等待APP更新
        updateCallBack.progress(sCurrentPro, sCountPro, "应用安装中! ...");

        //发送EOT
        int retries = 0;
        Timer timerOut = new Timer(BLOCK_TIMEOUT);
        do {
            sendByte(EOT);
            try {
                // The timer is restarted for each EOT; a timeout or any byte other than ACK or CAN
                // resends EOT.
                byte responseEOT = readByte(timerOut.start()); //等待ACK回复,超时 或者 NAK 就重发EOT
                if (responseEOT == ACK) {
                    break;
                }
                if (responseEOT == CAN) {
                    updateCallBack.failure("文件传输中断,请重试");
                    throw new IOException("文件传输中断,请重试");
                }
            } catch (TimeoutException tex) {
                // Ignore
                tex.printStackTrace();
            }

            //重发10次后放弃
            if (++retries == MAXERRORS) {
                updateCallBack.failure("文件传输中断,请重试");
                throw new IOException("文件传输中断,请重试");
            }
        } while (true);
        //最后一条指令发送完成. In a batch the end block goes out once, after the last file.
        if (!isBatch) {
            sendEnd(crc);
        }
        // success is reported on a new thread about 1 s later, after this method has returned.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                updateCallBack.success("success");
            }
        }).start();

    }

    /**
     * 发送数据指令
     *
     * @param blockNumber
     * @param currDataBlock
     * @param len
     * @param crc
     * @throws IOException
     */
    protected void sendBlock(int blockNumber, byte[] currDataBlock, int len, CRC crc) throws IOException {
        Timer timerOut = new Timer(SEND_BLOCK_TIMEOUT); //超时定时器

        if (len < currDataBlock.length) {
            byte fillByte = CPMEOF; //0x1A
            // use Ctrl-Z for padding
            for (int i = len; i < currDataBlock.length; i++) {
                currDataBlock[i] = fillByte;
            }
        }
        int errorTimes = 0;
        do {
            //启动定时器
            timerOut.start();

            //格式： ;数据包指令码 (1byte) +数据包编号(1byte) + 数据包编号取反 +数据包数据字段(128byte)+校验码（CRC16:2byte）
            // OR
            //格式： ;数据包指令码 (1byte) +数据包编号(1byte) + 数据包编号取反 +数据包数据字段(1kbyte)+校验码（CRC16:2byte）
            byte[] headerAndData = currDataBlock.length == 1024 ? joinByteArray(new byte[]{STX, (byte) blockNumber, (byte) ~blockNumber}, currDataBlock) : joinByteArray(new byte[]{SOH, (byte) blockNumber, (byte) ~blockNumber}, currDataBlock);

            //计算crc值
            byte[] msg = joinByteArray(headerAndData, getCRC(currDataBlock, crc));
            //发送数据指令
            write(msg);

            //等待回复。 ACK 发送下一条。NAK重新发送当前的
            try {
                do {
                    byte response = readByte(timerOut);
                    if (response == ACK) {
                        // The first ACK reports progress(1, total, "当前进度1"), the last (total, total).
                        updateCallBack.progress(++sCurrentPro, sCountPro, "当前进度" + sCurrentPro);
                        return;
                    } else if (response == NAK) {
                        // NAKs and timeouts share one MAXERRORS count; a NAK resends the same
                        // block.
                        errorTimes++; //指令发送失败
                        break;
                    } else if (response == CAN) {//Abort upload
                        updateCallBack.failure("发送文件失败,请重试");
                        throw new IOException("发送文件失败，请重试");
                    }
                } while (true);
            } catch (TimeoutException tex) {
                errorTimes++; //指令发送超时
                tex.printStackTrace();
            }
        } while (errorTimes < MAXERRORS);

        // Reached after ten failed attempts, which can take up to about 100 s at 10 s each.
        updateCallBack.failure("发送文件失败，请重试");
        throw new IOException("发送文件失败，请重试");
    }

    //计算CRC
    private byte[] getCRC(byte[] currDataBlock, CRC crc) {
        byte[] bytesCodes = new byte[crc.getCRCLength()];
        long codeValue = crc.calcCRC(currDataBlock);
        for (int i = 0; i < crc.getCRCLength(); i++) {
            // Big-endian over getCRCLength() bytes: a 2-byte value 0x1234 gives {0x12, 0x34}, and
            // a 1-byte 0x80 gives 0x80.
            bytesCodes[crc.getCRCLength() - i - 1] = (byte) ((codeValue >> (i * 8)) & 0xFF);
        }
        return bytesCodes;
    }

    /**
     * Sends a byte.
     *
     * @param oneByte One byte to send
     * @throws IOException
     */
    protected void sendByte(byte oneByte) throws IOException {
        // Drops any unread reply, so only bytes arriving after this send are read.
        synchronized (this) {
            index = -1;
        }
        write(new byte[]{oneByte});
    }

    private void shortSleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException ex) {
            try {
                // Sends two CANs and ends with a RuntimeException instead of polling on.
                interruptTransmission();
            } catch (IOException e) {
                // this is just to be sure, so we can ignore this
            }
            throw new RuntimeException("升级过程被打断", ex);
        }
    }

    /**
     * 终止传输
     *
     * @throws IOException
     */
    protected void interruptTransmission() throws IOException {
        sendByte(CAN);
        sendByte(CAN);
    }


    private byte readByte(Timer timer) throws TimeoutException {
        byte[] dataBlockBuffer = new byte[1];
        while (true) {
            // Under the lock that setBytesData takes, so a chunk arriving meanwhile is not skipped.
            synchronized (this) {
                byte[] tempBytes = this.tempBytes;
                if (tempBytes != null) {
                    int index = this.index;
                    // Once every stored byte is read, this waits for the next setBytesData.
                    if (index >= 0 && tempBytes.length > 0 && index < tempBytes.length) {
                        dataBlockBuffer[0] = tempBytes[index];
                        this.index = index + 1;
                        break;
                    }
                }
            }
            if (timer.isExpired()) {
                throw new TimeoutException();
            }
            shortSleep();
        }
        return dataBlockBuffer[0];
    }

    /**
     * 设置生成的响应命令
     *
     * @param tempBytes
     */
    public synchronized void setBytesData(byte[] tempBytes) {
          /*数据有时候会分次返回，所以获取数据的时候要合并起来。
         这里注意有以上情况出现的时候数据接收的时间间隔在30毫秒内*/
        if ((System.currentTimeMillis() - lastTime) < 30) {
            // Chunks arriving within 30 ms of the last one are appended; lastTime starts at 0, so
            // the first call always takes the replace branch. Reading goes on after the bytes
            // already read, or from the new bytes when a send has dropped the old ones.
            int oldLength = this.tempBytes.length;
            this.tempBytes = joinByteArray(this.tempBytes, tempBytes);
            if (index < 0) {
                index = oldLength;
            }
            Log.e("AAAdd", HexUtil.INSTANCE.encodeHexStr(this.tempBytes));
        } else {
            this.tempBytes = tempBytes;
            index = 0;
            Log.e("AAA", HexUtil.INSTANCE.encodeHexStr(this.tempBytes));
        }
        lastTime = System.currentTimeMillis();

    }

    /***
     * 写数据
     *
     * @param bytesCMD
     */
    public void write(byte[] bytesCMD) {
        try {
            // Discards replies to earlier frames before this one goes out.
            synchronized (this) {
                index = -1;
            }
            Log.e("Ymodem", HexUtil.INSTANCE.encodeHexStr(bytesCMD, true));
            // Send errors are only logged; a lost frame shows up as a reply timeout.
            BleHelper.Companion.getInstance().sendBleMsg(bytesCMD);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //数据发送完毕,通知设备
    protected void sendEnd(CRC crc) throws IOException {
        //格式： ;数据包指令码 (1byte) +数据包编号(1byte) + 数据包编号取反 +数据包数据字段(128byte)+校验码（CRC16:2byte）
        byte[] header = new byte[]{SOH, (byte) 0, (byte) 0xFF};
        byte[] dataBlocks = new byte[128];
        for (int i = 0; i < dataBlocks.length; i++) {
            dataBlocks[i] = 0;
        }
        byte[] bytesCodes = getCRC(dataBlocks, crc);
        byte[] msg = joinByteArray(header, dataBlocks);
        msg = joinByteArray(msg, bytesCodes);
        write(msg);
        //等待ACK: without it the device did not get the end block
        try {
            Timer timerOut = new Timer(SEND_BLOCK_TIMEOUT).start();
            while (readByte(timerOut) != ACK) {
            }
        } catch (TimeoutException tex) {
            updateCallBack.failure("发送文件失败，请重试");
            throw new IOException("发送文件失败，请重试");
        }
    }


    /**
     * byte数组的拼接
     *
     * @param first
     * @param second
     * @return
     */
    public byte[] joinByteArray(byte[] first, byte[] second) {
        byte[] joined = new byte[first.length + second.length];
        System.arraycopy(first, 0, joined, 0, first.length);
        System.arraycopy(second, 0, joined, first.length, second.length);
        return joined;
    }
}
