package SeldeDex;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/** Reads a value under HKEY_CURRENT_USER of the Windows registry with the reg tool. */
class Registry {
	static String read(String key, String valueName) throws Exception {
		if (!System.getProperty("os.name", "").startsWith("Windows"))
			throw new CertificateException(702, "The Windows registry is not available on this platform.");
		Process process = new ProcessBuilder("reg", "query", "HKCU\\" + key, "/v", valueName).redirectErrorStream(true).start();
		String value = null;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// e.g. "    ProxyEnable    REG_DWORD    0x1"
				String[] fields = line.trim().split("\\s{2,}|\\t");
				if (fields.length >= 3 && fields[0].equalsIgnoreCase(valueName)) value = fields[2];
			}
		}
		process.waitFor();
		if (value == null) throw new CertificateException(0, "Registry value \"" + valueName + "\" not found.");
		// DWORD values come back in hex
		return value.startsWith("0x") ? "" + Long.parseLong(value.substring(2), 16) : value;
	}
}
