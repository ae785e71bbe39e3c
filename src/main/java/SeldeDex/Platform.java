package SeldeDex;

/** Platforms a feature may be unavailable on. */
enum Platform {
	ANDROID
}
