/*
 * An upload job that a BeeLine creates, queues and runs. Callers set the destination, file, raw
 * bytes, headers and extra key/value info through chained setters, then call fly() to hand the job
 * to its line. Stage changes from the worker become main-thread messages posted to
 * BeeHive.mainHandler: what 1 is start, 2 is progress and 3 is end. The handler then calls the
 * BeeListener on the main thread. isEnd stops further start and progress messages once endFlying
 * has run, and cancelled makes the handler drop progress and end callbacks. With debugging on,
 * each stage appends a timestamped entry to a list.
 */
package com.renlaria.jupiter.bee;

import android.os.Message;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Bee{
    private BeeLine beeLine;
    private String destUrl;
    private String fileUrl;
    private byte[] info;
    private UploadResponse uploadResponse;
    private Object tag;
    private BeeListener beeListener;
    private Map<String, String> infoMap;
    private Map<String, String> headers;
    private List<String> debugInfos;
    private UploadTask uploadTask;

    /**
     * Set only by endFlying, and isFlying returns its negation, so a bee that has not yet been
     * flown already reports isFlying() as true.
     */
    private boolean isEnd = false;
    private boolean cancelled = false;

    /**
     * Package-private, so bees are made through BeeLine.catchABee and each is tied to the line
     * that will run and release it; the debug list is created only if debugging is on at this
     * moment.
     */
    Bee(BeeLine beeLine){
        this.beeLine = beeLine;
        if(BeeHive.isDebug) {
            debugInfos = new LinkedList<>();
            recordDebugInfo("a_new");
        }
    }

    /**
     * Gives the listener a veto by returning its flyPrepare result; with no listener the answer is
     * always true.
     */
    boolean prepareFly(){
        if(BeeHive.isDebug) recordDebugInfo("b_prepare");
        if(beeListener!=null) {
            return beeListener.flyPrepare(this);
        }else{
            return true;
        }
    }

    /**
     * Posts message 1 so flyStart runs on the main thread; nothing is posted after the bee has
     * ended or when it has no listener.
     */
    void startFlying() {
        if(!isEnd) {
            if(BeeHive.isDebug) recordDebugInfo("c_start");
            if(beeListener!=null) {
                Message message = Message.obtain();
                message.what = 1;
                message.obj = this;
                BeeHive.mainHandler.sendMessage(message);
            }
        }
    }


    /**
     * num and total travel in arg1 and arg2 of message 2; the handler drops the message if the bee
     * has been cancelled by the time it is delivered.
     */
    public void flying(int num, int total) {
        if(!isEnd&&beeListener!=null) {
            if(BeeHive.isDebug) recordDebugInfo("d_process");
            Message message = Message.obtain();
            message.what = 2;
            message.obj = this;
            message.arg1 = num;
            message.arg2 = total;
            BeeHive.mainHandler.sendMessage(message);
        }
    }

    /**
     * isEnd is set first so later startFlying or flying calls post nothing. Message 3 is posted
     * even for cancelled bees, and the handler then skips flyEnd. Only when isCancelled is true is
     * releaseBee called, which frees a slot so the next queued bee can start.
     */
    public void endFlying(boolean isCancelled) {
        isEnd = true;
        if(BeeHive.isDebug) recordDebugInfo("d_end");
        if(beeListener!=null) {
            Message message = Message.obtain();
            message.what = 3;
            message.obj = this;
            BeeHive.mainHandler.sendMessage(message);
        }
        if(isCancelled) {
            beeLine.releaseBee(this);
        }
    }

    /**
     * Only raises the flag; it neither stops the worker nor removes the bee from its line, which
     * BeeLine.releaseBeesByTag does itself.
     */
    void cancel(){
        cancelled = true;
        if(BeeHive.isDebug) recordDebugInfo("e_cancel");
    }

    public BeeListener getBeeListener() {
        return beeListener;
    }

    public Bee setBeeListener(BeeListener beeListener) {
        this.beeListener = beeListener;
        return this;
    }

    /**
     * A null or empty name or value is silently ignored; the map is created on first use, so
     * getHeaders returns null until a valid header is added or setHeaders is called.
     */
    public Bee addHeader(String name, String value){
        if(!TextUtils.isEmpty(name)&&!TextUtils.isEmpty(value)) {
            if (headers == null) {
                headers = new HashMap<>();
            }
            headers.put(name, value);
        }
        return this;
    }

    /**
     * Replaces the whole map, dropping any headers added earlier.
     */
    public Bee setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Follows the same rules as addHeader, so getInfoMap stays null until a non-empty pair is
     * added.
     */
    public Bee addInfo(String k, String s) {
        if(!TextUtils.isEmpty(k)&&!TextUtils.isEmpty(s)) {
            if (infoMap == null) {
                infoMap = new HashMap<>();
            }
            infoMap.put(k, s);
        }
        return this;
    }

    public String getDestUrl() {
        return destUrl;
    }

    public Bee setDestUrl(String destUrl) {
        this.destUrl = destUrl;
        return this;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public Bee setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
        return this;
    }

    public byte[] getInfo() {
        return info;
    }

    public Bee setInfo(byte[] info) {
        this.info = info;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    public Bee setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public UploadResponse getUploadResponse() {
        return uploadResponse;
    }

    public Bee setUploadResponse(UploadResponse uploadResponse) {
        this.uploadResponse = uploadResponse;
        return this;
    }

    public BeeLine getBeeLine() {
        return beeLine;
    }

    public UploadTask getUploadTask() {
        return uploadTask;
    }

    public void setUploadTask(UploadTask uploadTask) {
        this.uploadTask = uploadTask;
    }

    public boolean isFlying() {
        return !isEnd;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public Map<String, String> getInfoMap() {
        return infoMap;
    }

    /**
     * The line either starts the bee now or queues it, depending on how many of its bees are
     * already flying.
     */
    public void fly(){
        this.beeLine.flyABee(this);
    }


    /**
     * Appends the label followed by the current time in milliseconds.
     */
    public void recordDebugInfo(String info){
        if(BeeHive.isDebug) {
            debugInfos.add(info + " [Time: " + System.currentTimeMillis() + "]");
        }
    }

    public List<String> getDebugInfos(){
        return debugInfos;
    }
}
