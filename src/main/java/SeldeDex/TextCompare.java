package SeldeDex;

/** Text comparison for ids: equal without regard to case. */
class TextCompare {
	static boolean matches(String a, String b) {
		return a != null && a.equalsIgnoreCase(b);
	}
}
