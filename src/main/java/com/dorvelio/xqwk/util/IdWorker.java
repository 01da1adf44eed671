/*
 * Builds 64-bit ids from the current time, a worker id and a per-millisecond sequence, through one
 * shared instance whose worker id is 1. nextId is synchronized, so calls run one at a time and
 * lastTimestamp and sequence are updated together. Each id places the milliseconds since a fixed
 * epoch above 10 worker bits and 12 sequence bits.
 */
package com.dorvelio.xqwk.util;

import com.orhanobut.logger.Logger;

public class IdWorker {
	private final long workerId;
	private long lastTimestamp = -1L;
	private final long workerIdBits = 10L;
	private final long epoch = 1403854494756L;
	/**
	 * ~(-1 << 10) sets the low 10 bits, so worker ids range from 0 to 1023.
	 */
	private final long maxWorkerId = ~(-1L << workerIdBits);// 最大的机器数
	
	private long sequence = 0L;
	private final long sequenceBits = 12L;

	private final long workerIdShift = sequenceBits;
	private final long timestampShift = sequenceBits + workerIdBits;
	
	private final long sequenceMask = ~(-1L << sequenceBits);// 每毫秒最大的序列号是4095

	private static IdWorker instance = new IdWorker(1);

	/**
	 * 初始化 id生成器
	 * 
	 */
	private IdWorker(long workerId) {
		// sanity check for workerId
		if (workerId > maxWorkerId || workerId < 0) {
			throw new IllegalArgumentException(String.format("worker Id can't be greater than %d or less than 0", maxWorkerId));
		}
		this.workerId = workerId;
	}

	public synchronized long nextId() throws Exception {
		long timestamp = timeGen();

		if (this.lastTimestamp == timestamp) { // 如果上一个timestamp与新产生的相等，则sequence加一(0-4095循环)

			// Within one millisecond the sequence counts up. After 4095 it wraps to 0, and the
			// method spins until the clock moves on, which caps output at 4096 ids per
			// millisecond.
			this.sequence = (this.sequence + 1) & sequenceMask;
			if (this.sequence == 0) {
				timestamp = waitUntilNextMillis(this.lastTimestamp); // 重新生成timestamp
			}
		} else {
			this.sequence = 0;
		}

		// A clock earlier than the last used time throws rather than reusing old timestamps, and
		// lastTimestamp is left unchanged.
		if (timestamp < this.lastTimestamp) {
			Logger.d(String.format("clock moved backwards.Refusing to generate id for %d milliseconds", this.lastTimestamp - timestamp));
			throw new Exception(String.format("clock moved backwards.Refusing to generate id for %d milliseconds", this.lastTimestamp - timestamp));
		}

		this.lastTimestamp = timestamp;

		// Example: worker 1 with sequence 3 gives (elapsed << 22) | (1 << 12) | 3, so the low 22
		// bits equal 4099.
		long nextId = ((timestamp - epoch) << timestampShift) | (this.workerId << this.workerIdShift) | (this.sequence);//通过移位与组合，产生的ID都是唯一的

		return nextId;
	}
	
	public static IdWorker getInstance() {
		return instance;
	}

	private long waitUntilNextMillis(long lastTimestamp) {
		long timestamp = timeGen();
		while (timestamp <= lastTimestamp) {
			timestamp = timeGen();
		}
		return timestamp;
	}

	private static long timeGen() {
		return System.currentTimeMillis();
	}
}
