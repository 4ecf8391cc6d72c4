/*
 * Stand-in for the native system-of-record library (libDNBSORJNIImpl) that IDNBSORJNI loads; the
 * real library can't be had here. It implements the four native methods over a plain text store
 * named by the environment variable SOR_STUB_DB, one record a line, fields split by spaces:
 *   PRODUCT <productID> [<name>=<value> ...]
 *   JOB <productID> <release> <jobID> [<name>=<value> ...]
 *   RT <oid> <env> <otype> <view> <status>
 * Session id, user and password are not checked: sign-in is not rebuilt.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define LINE_SIZE 4096
#define MAX_FIELDS 256

/* Copies a Java string into buf; a null string gives "". */
static char *text(JNIEnv *env, jstring s, char *buf)
{
    const char *chars = s == NULL ? NULL : (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, LINE_SIZE, "%s", chars == NULL ? "" : chars);
    if (chars != NULL)
        (*env)->ReleaseStringUTFChars(env, s, chars);
    return buf;
}

/* Splits line into fields at spaces; returns how many there are. */
static int split(char *line, char **fields)
{
    int count = 0;
    char *rest = NULL;
    for (char *field = strtok_r(line, " \t\r\n", &rest); field != NULL && count < MAX_FIELDS;
         field = strtok_r(NULL, " \t\r\n", &rest))
        fields[count++] = field;
    return count;
}

/* Whether fields hold name=value for every attribute whose name is not null. */
static int carries(JNIEnv *env, char **fields, int count, jobjectArray names, jobjectArray values)
{
    jsize length = names == NULL ? 0 : (*env)->GetArrayLength(env, names);
    for (jsize i = 0; i < length; i++) {
        jstring name = (*env)->GetObjectArrayElement(env, names, i);
        if (name == NULL)
            continue;
        jstring value = values == NULL || i >= (*env)->GetArrayLength(env, values)
            ? NULL : (*env)->GetObjectArrayElement(env, values, i);
        char pair[2 * LINE_SIZE + 1], nameText[LINE_SIZE], valueText[LINE_SIZE];
        snprintf(pair, sizeof pair, "%s=%s", text(env, name, nameText), text(env, value, valueText));
        (*env)->DeleteLocalRef(env, name);
        (*env)->DeleteLocalRef(env, value);
        int found = 0;
        for (int f = 0; f < count && !found; f++)
            found = strcmp(fields[f], pair) == 0;
        if (!found)
            return 0;
    }
    return 1;
}

/*
 * The IDs of the records of that kind whose leading fields equal keys and that carry the
 * attributes, in file order; the ID follows the keys and the attributes follow the ID.
 */
static jobjectArray list(JNIEnv *env, const char *kind, char **keys, int keyCount, jobjectArray names,
                         jobjectArray values)
{
    const char *db = getenv("SOR_STUB_DB");
    FILE *file = db == NULL ? NULL : fopen(db, "r");
    if (file == NULL)
        return NULL;
    char **ids = NULL;
    int idCount = 0;
    char line[LINE_SIZE];
    char *fields[MAX_FIELDS];
    while (fgets(line, sizeof line, file) != NULL) {
        int count = split(line, fields);
        int match = count > keyCount + 1 && strcmp(fields[0], kind) == 0;
        for (int k = 0; k < keyCount && match; k++)
            match = strcmp(fields[k + 1], keys[k]) == 0;
        if (match && carries(env, fields + keyCount + 2, count - keyCount - 2, names, values)) {
            ids = realloc(ids, (idCount + 1) * sizeof *ids);
            ids[idCount++] = strdup(fields[keyCount + 1]);
        }
    }
    fclose(file);
    jobjectArray result = (*env)->NewObjectArray(env, idCount, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < idCount; i++) {
        (*env)->SetObjectArrayElement(env, result, i, (*env)->NewStringUTF(env, ids[i]));
        free(ids[i]);
    }
    free(ids);
    return result;
}

JNIEXPORT jobjectArray JNICALL Java_com_lanvebex_dnbsorbase_dnbsorjni_IDNBSORJNI_getProductIDList(
    JNIEnv *env, jobject self, jstring sessionId, jstring user, jstring password, jobjectArray attrbName,
    jobjectArray attrbValue)
{
    return list(env, "PRODUCT", NULL, 0, attrbName, attrbValue);
}

JNIEXPORT jobjectArray JNICALL Java_com_lanvebex_dnbsorbase_dnbsorjni_IDNBSORJNI_getJobList(
    JNIEnv *env, jobject self, jstring sessionId, jstring user, jstring password, jstring productID,
    jstring productRelease, jstring view, jobjectArray attrbName, jobjectArray attrbValue)
{
    char product[LINE_SIZE], release[LINE_SIZE];
    char *keys[] = { text(env, productID, product), text(env, productRelease, release) };
    return list(env, "JOB", keys, 2, attrbName, attrbValue);
}

JNIEXPORT jstring JNICALL Java_com_lanvebex_dnbsorbase_dnbsorjni_IDNBSORJNI_getReleaseTableStatus(
    JNIEnv *env, jobject self, jstring sessionId, jstring user, jstring password, jstring oid, jstring rtEnv,
    jstring otype, jstring view)
{
    char oidText[LINE_SIZE], envText[LINE_SIZE], otypeText[LINE_SIZE], viewText[LINE_SIZE];
    char *keys[] = { text(env, oid, oidText), text(env, rtEnv, envText), text(env, otype, otypeText),
                     text(env, view, viewText) };
    /* The status stands where list finds an ID; the last record is the one in force. */
    jobjectArray statuses = list(env, "RT", keys, 4, NULL, NULL);
    jsize count = statuses == NULL ? 0 : (*env)->GetArrayLength(env, statuses);
    return count == 0 ? NULL : (*env)->GetObjectArrayElement(env, statuses, count - 1);
}

JNIEXPORT jstring JNICALL Java_com_lanvebex_dnbsorbase_dnbsorjni_IDNBSORJNI_setReleaseTableStatus(
    JNIEnv *env, jobject self, jstring sessionId, jstring user, jstring password, jstring oid, jstring rtEnv,
    jstring otype, jstring view, jboolean flag)
{
    const char *db = getenv("SOR_STUB_DB");
    FILE *file = db == NULL ? NULL : fopen(db, "a");
    if (file == NULL)
        return NULL;
    char oidText[LINE_SIZE], envText[LINE_SIZE], otypeText[LINE_SIZE], viewText[LINE_SIZE];
    const char *status = flag ? "FULL" : "DELTA";
    fprintf(file, "RT %s %s %s %s %s\n", text(env, oid, oidText), text(env, rtEnv, envText),
            text(env, otype, otypeText), text(env, view, viewText), status);
    fclose(file);
    return (*env)->NewStringUTF(env, status);
}
