package SeldeDex;

/** Progress of the transfer in one direction: totalSize is the expected byte count, 0 or less when unknown. */
class TransferProgress extends ProgressTracker {
	long totalSize = 0;

	/** The percent done after byteCount bytes; the last known value while the size is unknown. */
	int percent(long byteCount) {
		setTotalBytes(totalSize);
		return computePercent(byteCount);
	}

	int percentOf(long byteCount) {
		return percent(byteCount);
	}
}
