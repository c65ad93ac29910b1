/*
 * PluginTool's native copy: NBeginCopyFiles reads dirs.txt and files.txt at the asset root and
 * makes the folders under the destination, NCopyAFile copies one listed entry (split ".0" ".1"
 * parts joined into one file) as CopyAFile does, NEndCopyFiles frees the state.
 * Assets are read through the AssetManager handed in, by calls to its Java methods.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define BUFFER_SIZE (1024 * 1024)

static jobject g_assets;
static char *g_dest;
static char **g_files;
static int g_file_count;
static int g_current;

/* Opens an asset as a java.io.InputStream; NULL (exception cleared) when it does not exist. */
static jobject open_asset(JNIEnv *env, const char *name)
{
	jclass cls = (*env)->GetObjectClass(env, g_assets);
	jmethodID open = (*env)->GetMethodID(env, cls, "open", "(Ljava/lang/String;)Ljava/io/InputStream;");
	jstring jname = (*env)->NewStringUTF(env, name);
	jobject stream = (*env)->CallObjectMethod(env, g_assets, open, jname);
	(*env)->DeleteLocalRef(env, jname);
	(*env)->DeleteLocalRef(env, cls);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		return NULL;
	}
	return stream;
}

static void close_stream(JNIEnv *env, jobject stream)
{
	jclass cls = (*env)->GetObjectClass(env, stream);
	(*env)->CallVoidMethod(env, stream, (*env)->GetMethodID(env, cls, "close", "()V"));
	(*env)->ExceptionClear(env);
	(*env)->DeleteLocalRef(env, cls);
	(*env)->DeleteLocalRef(env, stream);
}

/* Writes the asset's bytes to out, or to a growing memory buffer when out is NULL. Returns 0 on success, -1 when the
 * asset can't be read or out can't be written. */
static int read_asset(JNIEnv *env, const char *name, FILE *out, char **data, size_t *size)
{
	jobject stream = open_asset(env, name);
	if (stream == NULL)
		return -1;
	jclass cls = (*env)->GetObjectClass(env, stream);
	jmethodID read = (*env)->GetMethodID(env, cls, "read", "([B)I");
	(*env)->DeleteLocalRef(env, cls);
	jbyteArray buffer = (*env)->NewByteArray(env, BUFFER_SIZE);
	int result = 0;
	for (;;) {
		jint count = (*env)->CallIntMethod(env, stream, read, buffer);
		if ((*env)->ExceptionCheck(env)) {
			(*env)->ExceptionClear(env);
			result = -1;
			break;
		}
		if (count <= 0)
			break;
		jbyte *bytes = (*env)->GetByteArrayElements(env, buffer, NULL);
		if (out != NULL) {
			if (fwrite(bytes, 1, count, out) != (size_t)count)
				result = -1;
		} else {
			*data = realloc(*data, *size + count + 1);
			memcpy(*data + *size, bytes, count);
			*size += count;
			(*data)[*size] = '\0';
		}
		(*env)->ReleaseByteArrayElements(env, buffer, bytes, JNI_ABORT);
		if (result != 0)
			break;
	}
	(*env)->DeleteLocalRef(env, buffer);
	close_stream(env, stream);
	return result;
}

/* Splits a text asset into lines, as BufferedReader.readLine does. Returns the line count, 0 when it can't be read. */
static int read_lines(JNIEnv *env, const char *name, char ***lines)
{
	char *data = NULL;
	size_t size = 0;
	*lines = NULL;
	if (read_asset(env, name, NULL, &data, &size) != 0 || data == NULL) {
		free(data);
		return 0;
	}
	int count = 0;
	char *line = data;
	while (line < data + size) {
		char *end = line + strcspn(line, "\r\n");
		char *next = end;
		if (*next == '\r')
			next++;
		if (*next == '\n')
			next++;
		*lines = realloc(*lines, sizeof(char *) * (count + 1));
		(*lines)[count++] = strndup(line, end - line);
		line = next;
	}
	free(data);
	return count;
}

static void free_lines(char **lines, int count)
{
	for (int i = 0; i < count; i++)
		free(lines[i]);
	free(lines);
}

static int compare_names(const void *a, const void *b)
{
	return strcmp(*(char *const *)a, *(char *const *)b);
}

/* Makes the folder and its parents, as File.mkdirs does. */
static void make_dirs(const char *path)
{
	char *copy = strdup(path);
	for (char *p = copy + 1; *p; p++) {
		if (*p == '/') {
			*p = '\0';
			mkdir(copy, 0755);
			*p = '/';
		}
	}
	mkdir(copy, 0755);
	free(copy);
}

static char *join(const char *a, const char *b)
{
	char *path = malloc(strlen(a) + strlen(b) + 1);
	strcpy(path, a);
	strcat(path, b);
	return path;
}

static void end_copy(JNIEnv *env)
{
	if (g_assets != NULL)
		(*env)->DeleteGlobalRef(env, g_assets);
	free(g_dest);
	free_lines(g_files, g_file_count);
	g_assets = NULL;
	g_dest = NULL;
	g_files = NULL;
	g_file_count = 0;
	g_current = 0;
}

JNIEXPORT jint JNICALL Java_com_lk_arthur_PluginTool_NBeginCopyFiles(JNIEnv *env, jobject thiz, jobject assets, jstring destPath)
{
	end_copy(env);
	g_assets = (*env)->NewGlobalRef(env, assets);
	const char *dest = (*env)->GetStringUTFChars(env, destPath, NULL);
	g_dest = strdup(dest);
	(*env)->ReleaseStringUTFChars(env, destPath, dest);

	char **folders;
	int folder_count = read_lines(env, "dirs.txt", &folders);
	g_file_count = read_lines(env, "files.txt", &g_files);
	/* Sorting places the split parts of one file next to each other. */
	qsort(g_files, g_file_count, sizeof(char *), compare_names);

	for (int i = 0; i < folder_count; i++) {
		char *folder = join(g_dest, folders[i]);
		make_dirs(folder);
		free(folder);
	}
	free_lines(folders, folder_count);
	return g_file_count;
}

JNIEXPORT jint JNICALL Java_com_lk_arthur_PluginTool_NCopyAFile(JNIEnv *env, jobject thiz)
{
	if (g_current >= g_file_count)
		return -1;
	const char *file = g_files[g_current];
	size_t length = strlen(file);
	if (length < 2 || strcmp(file + length - 2, ".0") != 0) {
		char *dest_file = join(g_dest, file);
		FILE *out = fopen(dest_file, "wb");
		free(dest_file);
		int result = -1;
		if (out != NULL) {
			result = read_asset(env, file, out, NULL, NULL) == 0 ? 1 : -1;
			if (fclose(out) != 0)
				result = -1;
		}
		++g_current;
		return result;
	}

	/* Split parts "name.0", "name.1", ... are read by name and appended in order while the next part exists. */
	char *real_name = strndup(file, length - 2);
	char *dest_file = join(g_dest, real_name);
	FILE *out = fopen(dest_file, "wb");
	free(dest_file);
	if (out == NULL) {
		free(real_name);
		return -1;
	}
	int copied = 0;
	char *next = strcpy(malloc(length + 16), file);
	for (int part = 1; g_current < g_file_count; part++) {
		if (read_asset(env, next, out, NULL, NULL) != 0) {
			copied = -1;
			break;
		}
		++g_current;
		++copied;
		sprintf(next, "%s.%d", real_name, part);
		jobject stream = open_asset(env, next);
		if (stream == NULL)
			break;
		close_stream(env, stream);
	}
	free(next);
	free(real_name);
	if (fclose(out) != 0)
		copied = -1;
	return copied;
}

JNIEXPORT void JNICALL Java_com_lk_arthur_PluginTool_NEndCopyFiles(JNIEnv *env, jobject thiz)
{
	end_copy(env);
}
