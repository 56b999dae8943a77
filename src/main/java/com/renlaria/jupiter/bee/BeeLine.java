/*
 * A per-key concurrency limiter for bees. flyABee starts a bee at once while fewer than getMaxBees
 * are flying, and otherwise appends it to a first-in, first-out wait queue. releaseBee drops a
 * finished bee and promotes the head of the queue. Every list change happens under the instance
 * lock.
 */
package com.renlaria.jupiter.bee;

import com.renlaria.jupiter.toolbox.c.Logger;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class BeeLine {

    private static final String TAG = "BeeLine";
    private List<Bee> beeQueue = new LinkedList<Bee>();
    /**
     * Bees already handed to BeeHive.fly; its size is compared against the limit.
     */
    private List<Bee> flyingBees = new LinkedList<Bee>();
    private BeeLineBuilder beeLineBuilder;

    BeeLine(BeeLineBuilder beeLineBuilder) {
        this.beeLineBuilder = beeLineBuilder;
    }

    public Bee catchABee(){
        checkState();
        Bee bee = new Bee(this);
        return bee;
    }


    private void checkState() {
        if (beeLineBuilder == null) {
            throw new IllegalStateException("Bee needs be inited before used.");
        }
    }

    synchronized void flyABee(Bee bee) {
        if(!hasMoreSpace()){
            this.beeQueue.add(bee);
        } else {
            BeeHive.fly(bee);
            this.flyingBees.add(bee);
        }
    }

    /**
     * Promotes at most one waiting bee, matching the one slot just freed. Example with a limit of
     * 2, two flying and three queued: one release leaves one flying, the head is promoted, giving
     * two flying and two queued.
     */
    synchronized void releaseBee(Bee bee) {
        if(BeeHive.isDebug) Logger.error(TAG, "A bee is released");
        this.flyingBees.remove(bee);
        if(beeQueue.size()>0) {
            if(hasMoreSpace()) {
                Bee newBee = this.beeQueue.remove(0);
                BeeHive.fly(newBee);
                flyingBees.add(newBee);
            }
        }
    }

    /**
     * A limit of zero or less means no limit; with a limit of 2, sizes 0 and 1 give true and 2
     * gives false.
     */
    private boolean hasMoreSpace(){
        return beeLineBuilder.getMaxBees()<=0||flyingBees.size()<beeLineBuilder.getMaxBees();
    }


    public interface BeeLineBuilder {
        public int getMaxBees();
    }

    /**
     * A null tag matches every bee. Matching queued bees are cancelled and ended, but the handler
     * skips their flyEnd. Matching flying bees are only flagged and removed. No queued bee is
     * promoted here, so freed slots fill only on the next flyABee or releaseBee.
     */
    public synchronized void releaseBeesByTag(Object tag){
        Iterator<Bee> iterator = beeQueue.iterator();
        int num = 0;
        while(iterator.hasNext()){
            Bee bee = iterator.next();
            if(tag == null){
                bee.cancel();
                bee.endFlying(false);
                iterator.remove();
                num ++;
            }else if(bee.getTag()!=null && bee.getTag().equals(tag)) {
                bee.cancel();
                bee.endFlying(false);
                iterator.remove();
                num ++;
            }
        }
        if(BeeHive.isDebug) Logger.error(TAG, "Cancel " + num + " waiting bees with tag[" + tag + "]");
        iterator = flyingBees.iterator();
        if(BeeHive.isDebug) Logger.error(TAG, this.flyingBees.size() + " bees are flying.");
        num = 0;
        while(iterator.hasNext()){
            Bee b = iterator.next();
            if(tag == null){
                b.cancel();
                iterator.remove();
                num ++;
            }else if( b.getTag()!=null && b.getTag().equals(tag)) {
                b.cancel();
                iterator.remove();
                num ++;
            }
        }
        if(BeeHive.isDebug) Logger.error(TAG, "Cancel " + num + " flying bees with tag[" + tag + "]");
    }
}
