/*
 * Triple DES block transform: the constructor loads DES key schedules from consecutive 8-byte
 * slices of the key material, and every block goes through TripleDesCore with all three schedules.
 */
package SeldeDex;

/** Triple DES cipher */
class TripleDesCipher extends BlockCipherMode { 
	private int[] key1 = new int[32];
	private int[] key2 = new int[32];
	private int[] key3 = new int[32];

	TripleDesCipher(byte[] keyMaterial, byte[] iv, int encryptionAlgorithm, int cipherMode) {
		super(iv, 8, 8, encryptionAlgorithm, cipherMode);
		
		DesKeyLoader.loadKey(keyMaterial, 0, key1);
		DesKeyLoader.loadKey(keyMaterial, 8, key2);
		// With 16 bytes instead of 24, the third schedule reuses the first.
		if (keyMaterial.length == 24) {
			key3 = new int[32];
			DesKeyLoader.loadKey(keyMaterial, 16, key3);			
		}
		else {
			key3 = key1;
		}
		encrypting = true;						
		isBlock = true;
	}
	
	@Override
	protected void transformBlock() throws Exception {
		TripleDesCore.crypt(buffer, key1, key2, key3);
	}
}
