package com.mellevan.withsea.common;

import java.io.File;

/**
 * Makes a transfer of one file in the given direction; its params are added before startTransfer.
 */
public class WSFileTransferFactory {

	public static WSFileTransfer make(File file, WSFileTransfer.FileTransferType transferType) {
		return new WSFileTransfer(file, transferType);
	}
}
