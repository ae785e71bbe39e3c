package SeldeDex;

/** Base of the block cipher algorithm classes. */
public abstract class CipherAlgorithm {
}
