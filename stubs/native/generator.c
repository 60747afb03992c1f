/*
 * Stand-in for libgenerator, the game's native id generator, which is not rebuilt here. The id is
 * derived from /etc/machine-id (from the host name where that file is missing), so it stays the
 * same for this machine on every call.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>

/* FNV-1a over text, starting from seed. */
static uint64_t hash(const char *text, uint64_t seed)
{
	uint64_t h = seed;
	for (; *text; text++)
	{
		h ^= (unsigned char) *text;
		h *= 0x100000001b3ULL;
	}
	return h;
}

JNIEXPORT jstring JNICALL Java_com_solsatra_backuprules2_HDIDFV_getNHDIDFV(JNIEnv *env, jclass cls)
{
	char source[256] = "";
	FILE *file = fopen("/etc/machine-id", "r");
	if (file == NULL || fgets(source, sizeof source, file) == NULL)
		gethostname(source, sizeof source - 1);
	if (file != NULL)
		fclose(file);
	source[strcspn(source, "\n")] = '\0';

	uint64_t high = hash(source, 0xcbf29ce484222325ULL);
	uint64_t low = hash(source, high);
	char id[40];
	snprintf(id, sizeof id, "%08x-%04x-%04x-%04x-%012llx", (unsigned) (high >> 32), (unsigned) (high >> 16) & 0xffff,
			(unsigned) high & 0xffff, (unsigned) (low >> 48), (unsigned long long) low & 0xffffffffffffULL);
	return (*env)->NewStringUTF(env, id);
}
