/*
 * Stand-in for the native library "talk" (libtalk.so) that com.zalvovan.talk.TalkProhibitedWords loads and
 * that can't be had here. It does the real work of its three functions: initProhibitedStates loads the
 * prohibited words from the bytes it is given, setOnlyWholeWords chooses whole-word matching, and parseText
 * masks every prohibited word in a text, each of its characters replaced by the mark.
 *
 * The bytes are the stand-in server's prohibited words file: UTF-8 text, one word a line ('\n' or "\r\n"),
 * blank lines skipped. Matching ignores ASCII case and takes the longest word at each place; with whole
 * words only, a match must not touch a letter or digit on either side.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    jchar *chars;
    int length;
} Word;

static Word *words;
static int wordCount;
static jchar *mark;
static int markLength;
static int onlyWholeWords = 1;

static void clearWords(void) {
    for (int i = 0; i < wordCount; i++) {
        free(words[i].chars);
    }
    free(words);
    words = NULL;
    wordCount = 0;
}

static jchar lower(jchar c) {
    return (c >= 'A' && c <= 'Z') ? (jchar) (c - 'A' + 'a') : c;
}

/* Letters and digits: ASCII ones, and every character outside ASCII but the spaces and CJK punctuation. */
static int isWordChar(jchar c) {
    if (c < 0x80) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_';
    }
    return c != 0xA0 && !(c >= 0x2000 && c <= 0x206F) && !(c >= 0x3000 && c <= 0x303F) && !(c >= 0xFF00 && c <= 0xFF0F);
}

/* Decodes one line of UTF-8 into UTF-16; returns the number of UTF-16 units written. */
static int decodeUtf8(const unsigned char *s, int n, jchar *out) {
    int count = 0;
    for (int i = 0; i < n;) {
        unsigned int c = s[i];
        int extra = c >= 0xF0 ? 3 : c >= 0xE0 ? 2 : c >= 0xC0 ? 1 : 0;
        c = extra == 3 ? c & 0x07 : extra == 2 ? c & 0x0F : extra == 1 ? c & 0x1F : c;
        for (int k = 1; k <= extra && i + k < n; k++) {
            c = (c << 6) | (s[i + k] & 0x3F);
        }
        i += extra + 1;
        if (c >= 0x10000) {
            c -= 0x10000;
            out[count++] = (jchar) (0xD800 + (c >> 10));
            out[count++] = (jchar) (0xDC00 + (c & 0x3FF));
        } else {
            out[count++] = (jchar) c;
        }
    }
    return count;
}

JNIEXPORT void JNICALL Java_com_zalvovan_talk_TalkProhibitedWords_initProhibitedStates(
        JNIEnv *env, jclass clazz, jboolean useLog, jbyteArray states, jint statesLength, jstring prohibitedMark) {
    clearWords();
    free(mark);
    markLength = (*env)->GetStringLength(env, prohibitedMark);
    mark = malloc(sizeof(jchar) * (markLength + 1));
    (*env)->GetStringRegion(env, prohibitedMark, 0, markLength, mark);

    jbyte *bytes = (*env)->GetByteArrayElements(env, states, NULL);
    const unsigned char *data = (const unsigned char *) bytes;
    int capacity = 16;
    words = malloc(sizeof(Word) * capacity);
    for (int start = 0; start < statesLength;) {
        int end = start;
        while (end < statesLength && data[end] != '\n') {
            end++;
        }
        int length = end - start;
        if (length > 0 && data[end - 1] == '\r') {
            length--;
        }
        if (length > 0) {
            if (wordCount == capacity) {
                capacity *= 2;
                words = realloc(words, sizeof(Word) * capacity);
            }
            Word *word = &words[wordCount++];
            word->chars = malloc(sizeof(jchar) * length);
            word->length = decodeUtf8(data + start, length, word->chars);
            for (int i = 0; i < word->length; i++) {
                word->chars[i] = lower(word->chars[i]);
            }
        }
        start = end + 1;
    }
    (*env)->ReleaseByteArrayElements(env, states, bytes, JNI_ABORT);

    if (useLog) {
        fprintf(stderr, "libtalk: %d prohibited words loaded\n", wordCount);
    }
}

JNIEXPORT void JNICALL Java_com_zalvovan_talk_TalkProhibitedWords_setOnlyWholeWords(
        JNIEnv *env, jclass clazz, jboolean wholeWords) {
    onlyWholeWords = wholeWords;
}

/* The length of the longest word that matches text at position at, 0 if none does. */
static int matchAt(const jchar *text, int length, int at) {
    int best = 0;
    if (onlyWholeWords && at > 0 && isWordChar(text[at - 1])) {
        return 0;
    }
    for (int w = 0; w < wordCount; w++) {
        int n = words[w].length;
        if (n <= best || at + n > length) {
            continue;
        }
        int i = 0;
        while (i < n && lower(text[at + i]) == words[w].chars[i]) {
            i++;
        }
        if (i == n && !(onlyWholeWords && at + n < length && isWordChar(text[at + n]))) {
            best = n;
        }
    }
    return best;
}

JNIEXPORT jstring JNICALL Java_com_zalvovan_talk_TalkProhibitedWords_parseText(
        JNIEnv *env, jclass clazz, jstring inputText) {
    if (inputText == NULL || wordCount == 0) {
        return inputText;
    }

    int length = (*env)->GetStringLength(env, inputText);
    const jchar *text = (*env)->GetStringChars(env, inputText, NULL);
    /* Each character may become the whole mark. */
    jchar *out = malloc(sizeof(jchar) * ((size_t) length * (markLength > 1 ? markLength : 1) + 1));
    int count = 0;
    for (int at = 0; at < length;) {
        int n = matchAt(text, length, at);
        if (n == 0) {
            out[count++] = text[at++];
            continue;
        }
        for (int i = 0; i < n; i++) {
            /* the second half of a surrogate pair belongs to the character already masked */
            if (text[at + i] >= 0xDC00 && text[at + i] <= 0xDFFF && i > 0) {
                continue;
            }
            memcpy(out + count, mark, sizeof(jchar) * markLength);
            count += markLength;
        }
        at += n;
    }
    (*env)->ReleaseStringChars(env, inputText, text);

    jstring result = (*env)->NewString(env, out, count);
    free(out);
    return result;
}
