/*
 * A process-wide registry and runner for bee uploads. init creates one BeeHive, whose constructor
 * fills the static executor, uploader and main-thread handler, using the builder's values when
 * they are non-null. Every other static entry point calls checkState and throws until init has
 * run. Lines are kept by key in a concurrent map. BeeLine calls fly to wrap a bee in an UploadTask
 * on the executor, and Bee posts messages to mainHandler, which hands them to the bee's listener.
 */
package com.renlaria.jupiter.bee;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.renlaria.jupiter.bee.uploaders.DefaultUploader;
import com.renlaria.jupiter.bee.uploaders.IDataUploader;
import com.renlaria.jupiter.toolbox.c.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BeeHive {
    private static final String TAG = "BeeHive";
    /**
     * Holds the single instance; checkState also treats its presence as proof that init ran.
     */
    private static BeeHive beeHive;
    private static ExecutorService executorService;
    private static IDataUploader dataReporter;
    /**
     * Read directly by Bee and BeeLine; it decides whether debug entries are recorded and debug
     * logs written.
     */
    static boolean isDebug = false;

    private static Map<String, BeeLine> beeLineMap = new ConcurrentHashMap<String, BeeLine>();
    public static final String BEE_LINE_IMAGE_UPLOAD = "beeline_imageupload";
    public static Handler mainHandler;
    /**
     * Only the first call's builder is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static synchronized BeeHive init(BeeHiveBuilder beeHiveBuilder) {
        if(beeHive==null) {
            beeHive = new BeeHive(beeHiveBuilder);
        }
        return beeHive;
    }

    public static synchronized BeeHive init(){
        return init(null);
    }

    /**
     * Reassigns the static executor, uploader and handler, so constructing one directly outside
     * init replaces what every line uses.
     */
    public BeeHive(BeeHiveBuilder beeHiveBuilder){
        executorService = beeHiveBuilder==null?null:beeHiveBuilder.getExectorService();
        if(executorService==null){
            // The default cached pool creates threads on demand with no upper bound, each at
            // maximum priority, so concurrency is limited only by each line's getMaxBees.
            executorService = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r);
                    t.setPriority(Thread.MAX_PRIORITY);
                    return t;
                }
            });
        }
        dataReporter = beeHiveBuilder==null?null:beeHiveBuilder.getDataUploader();
        if(dataReporter==null){
            dataReporter = new DefaultUploader();
        }
        initMainHandler();
    }

    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whichever thread posted
     * them; null or non-Bee payloads are ignored.
     */
    private void initMainHandler() {
        mainHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                Object object = msg.obj;
                if(object==null) return ;
                if(object instanceof Bee) {
                    Bee bee = (Bee) object;
                    BeeListener listener = bee.getBeeListener();
                    switch (msg.what) {
                        // Start is delivered even for a cancelled bee; only progress and end check
                        // the cancelled flag.
                        case 1:
                            listener.flyStart(bee);
                            break;
                        case 2:
                            if(!bee.isCancelled()) {
                                int num = msg.arg1;
                                int total = msg.arg2;
                                listener.flying(bee, num, total);
                            }
                            break;
                        case 3:
                            if(!bee.isCancelled()) {
                                listener.flyEnd(bee);
                            }
                            break;
                        default:
                            break;
                    }
                }

            }
        };
    }

    /**
     * Registers the image line with at most two bees flying at once; if that key already exists,
     * the existing line is kept.
     */
    public static BeeHive eatablishImageUploadBeeLine(){
        checkState();
        establishBeeLine(BEE_LINE_IMAGE_UPLOAD, new BeeLine.BeeLineBuilder() {
            @Override
            public int getMaxBees() {
                return 2;
            }
        });
        return beeHive;
    }

    /**
     * The duplicate-key check comes before the builder check, so for example establishBeeLine("x",
     * null) after "x" exists only logs a warning and returns, while a null builder for a new key
     * throws.
     */
    public static BeeHive establishBeeLine(String lineKey, BeeLine.BeeLineBuilder beeLineBuilder){
        checkState();
        if(TextUtils.isEmpty(lineKey)){
            throw new IllegalArgumentException("Linekey can't be empty.");
        }
        if(beeLineMap.get(lineKey)!=null){
            Logger.warn(TAG, "Beeline has been established.");
            return beeHive;
        }
        if(beeLineBuilder==null){
            throw new IllegalArgumentException("You should configure your beeline with a non-null builder");
        }
        BeeLine line = new BeeLine(beeLineBuilder);
        beeLineMap.put(lineKey, line);
        return beeHive;
    }

    /**
     * Returns null when no line has been registered for the key.
     */
    public static BeeLine getBeeLine(String lineKey){
        checkState();
        return beeLineMap.get(lineKey);
    }

    /**
     * Creates a fresh UploadTask per bee with the shared uploader; BeeLine calls this while
     * holding its own lock.
     */
    static void fly(Bee bee) {
        checkState();
        UploadTask uploadTask = new UploadTask(bee, dataReporter);
        executorService.execute(uploadTask);
    }

    private static void checkState() {
        if (beeHive == null) {
            throw new IllegalStateException("Bee needs be inited before used.");
        }
    }


    /**
     * Either getter may return null to fall back to the default pool or uploader.
     */
    public static interface BeeHiveBuilder{
        public IDataUploader getDataUploader();
        public ExecutorService getExectorService();
    }

    public static void setDebug(boolean isDebug) {
        BeeHive.isDebug = isDebug;
    }
}
