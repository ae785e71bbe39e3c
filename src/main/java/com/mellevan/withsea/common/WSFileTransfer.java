package com.mellevan.withsea.common;

import android.net.Uri;

import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withtalk.WithTalkFileModel;
import com.mellevan.withsea.service.broadcast.WSBroadCaster;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One file over the file web service (serverFileIP:FILEWEBSERVICEPORT, MPSFileIp:MPSFilePort
 * while the place is MPS): the params go form-encoded in the query string of a POST. SEND puts the
 * file's bytes in the request body and the server answers "ok"; RECEIVE answers with the file's
 * bytes, or 404 when it has no such file.
 */
public class WSFileTransfer {

	public enum FileTransferType { SEND, RECEIVE }

	/**
	 * Where the requested file belongs, sent as the fileReceiveType param.
	 */
	public enum FileReceiveType { TALK, POP, PROFILE, BOARD, HELPER }

	public interface ReceivingListener {
		/** Called after each piece written: the whole size and the size of that piece. */
		void receiveBytes(long totalBytes, long receiveBytes);
	}

	private final File file;
	private final FileTransferType transferType;
	private final Uri.Builder params = new Uri.Builder();
	private ReceivingListener receivingListener;

	WSFileTransfer(File file, FileTransferType transferType) {
		this.file = file;
		this.transferType = transferType;
	}

	public void addParam(String key, String value) {
		params.appendQueryParameter(key, value == null ? "" : value);
	}

	public void setFileReceiveType(FileReceiveType fileReceiveType) {
		addParam("fileReceiveType", fileReceiveType.toString());
	}

	public void setWithSeaFileType(WithSeaFileType withSeaFileType) {
		addParam("withSeaFileType", withSeaFileType.toString());
	}

	public void setReceivingListener(ReceivingListener receivingListener) {
		this.receivingListener = receivingListener;
	}

	/**
	 * Returns "ok" when the file went through, "noFile" when the server has none to send, and
	 * "ing" when the same path is already being received.
	 */
	public String startTransfer() throws WSException {
		String path = file.getPath();
		if (transferType == FileTransferType.RECEIVE && !WSFileTransferChecker.add(path)) {
			return "ing";
		}
		HttpURLConnection conn = null;
		try {
			boolean mps = WSUtil.getStatus(WSStatusTypeEnum.place).equals("MPS");
			URL url = new URL("http://" + (mps ? WSConfig.MPSFileIp : WSConfig.serverFileIP) + ":"
					+ (mps ? WSConfig.MPSFilePort : WSConfig.FILEWEBSERVICEPORT) + "/?" + params.build().getEncodedQuery());
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(WSConfig.FileWebServiceConnectTimeout);
			conn.setReadTimeout(WSConfig.FileWebServiceReadTimeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setFixedLengthStreamingMode(transferType == FileTransferType.SEND ? file.length() : 0);
			OutputStream os = conn.getOutputStream();
			if (transferType == FileTransferType.SEND) {
				copy(new FileInputStream(file), os, -1);
			}
			os.close();
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_NOT_FOUND) {
				return "noFile";
			}
			if (code != HttpURLConnection.HTTP_OK) {
				throw new Exception("file service answered " + code);
			}
			if (transferType == FileTransferType.SEND) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				copy(conn.getInputStream(), bos, -1);
				return bos.toString("UTF-8").trim();
			}
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			copy(conn.getInputStream(), new FileOutputStream(file), conn.getContentLength());
			if (FileReceiveType.TALK.toString().equals(params.build().getQueryParameter("fileReceiveType"))) {
				recordTalkFile(params.build());
			}
			return "ok";
		} catch (Exception e) {
			if (transferType == FileTransferType.RECEIVE) {
				file.delete();
			}
			throw new WSException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (transferType == FileTransferType.RECEIVE) {
				WSFileTransferChecker.remove(path);
			}
		}
	}

	/**
	 * A chat file, once received, goes into its message's file row (roomSeq, inAppMsgSeq): its size
	 * for the withSeaFileType and, for a thumbnail, the path of the file it stands for (the
	 * thumbnail folder left out, as WSUtil.getThumbPathFromPath puts it in); then the room shows it.
	 */
	private void recordTalkFile(Uri p) throws Exception {
		WithSeaFileType type = WithSeaFileType.valueOf(p.getQueryParameter("withSeaFileType"));
		WithTalkFileModel wtfm = WithTalkFileModel.getModelByKey(p.getQueryParameter("roomSeq"), p.getQueryParameter("inAppMsgSeq"));
		if (wtfm == null) {
			return;
		}
		WithTalkFileModel.setFileSizeToModel(type, wtfm, file.length());
		wtfm.setFILEPATH(type == WithSeaFileType.NORMAL ? file.getPath() : file.getParentFile().getParent() + "/" + file.getName());
		WithTalkFileModel.updateFileInfo(wtfm);
		WSBroadCaster.refreshMessage(WithSeaApp.getContext(), wtfm.getROOMSEQ(), wtfm.getMSGSEQ());
	}

	private void copy(InputStream is, OutputStream os, long total) throws Exception {
		try {
			byte[] buf = new byte[65536];
			int read;
			while ((read = is.read(buf)) > 0) {
				os.write(buf, 0, read);
				if (total >= 0 && receivingListener != null) {
					receivingListener.receiveBytes(total, read);
				}
			}
		} finally {
			is.close();
			os.close();
		}
	}
}
