/*
 * Wraps AES block processing: the constructor expands the key once into round keys, and each block
 * is encrypted when mode is 3 or 4 and decrypted for any other mode.
 */
package SeldeDex;

class AesCipher extends StreamCipherMode { 
	private int[] roundKeys = new int[16];
	private byte[] iv = new byte[16];
	private int rounds = 16;
	
	AesCipher(byte[] keyMaterial, byte[] iv, int encryptionAlgorithm, int cipherMode) {
		super(iv, 8, 8, encryptionAlgorithm, cipherMode);
		
		rounds = AesCore.expandKey(keyMaterial, roundKeys, this.iv);
		encrypting = true;						
		isBlock = true;
	}
	
	@Override
	protected void transformBlock() throws Exception {
		if (mode == 4 || mode == 3) {
			AesCore.encryptBlock(buffer, roundKeys, iv, rounds);
		} else {
			AesCore.decryptBlock(buffer, roundKeys, iv, rounds);
		}
	}		
}
