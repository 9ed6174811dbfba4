/*
 * Fetches one new haos_staff id per call; the instance lock serializes the calls.
 */
package kd.hr.haos.business.util;

import kd.bos.orm.ORM;

/**
 * 线程安全地生成编制分录的新id
 */
public class ConcurrentIdCreator {

    public synchronized long getId() {
        return ORM.create().genLongIds("haos_staff", 1)[0];
    }
}
