// native-lib: runs the RF test tool's command lines for MainActivity and returns what they print.
#include <jni.h>

#include <cerrno>
#include <cstring>
#include <sstream>
#include <string>
#include <vector>

#include <fcntl.h>
#include <sys/wait.h>
#include <unistd.h>

// Splits str at spaces into at most len words, runs them as a program (argv[0] looked up on PATH,
// no shell) and returns its stdout and stderr; when it cannot be run, a text that says why.
extern "C" JNIEXPORT jstring JNICALL
Java_com_example_ralative_MainActivity_stringFromJNI(JNIEnv *env, jobject /* this */, jstring str, jint len) {
    const char *chars = env->GetStringUTFChars(str, nullptr);
    std::istringstream line(chars);
    env->ReleaseStringUTFChars(str, chars);
    std::vector<std::string> words;
    for (std::string word; (int) words.size() < len && line >> word;) {
        words.push_back(word);
    }
    if (words.empty()) {
        return env->NewStringUTF("empty command");
    }
    std::vector<char *> argv;
    for (auto &word : words) {
        argv.push_back(&word[0]);
    }
    argv.push_back(nullptr);

    int out[2], err[2];
    if (pipe2(out, O_CLOEXEC) != 0 || pipe2(err, O_CLOEXEC) != 0) {
        return env->NewStringUTF(("pipe: " + std::string(strerror(errno))).c_str());
    }
    pid_t pid = fork();
    int forkError = errno;
    if (pid == 0) {
        dup2(out[1], STDOUT_FILENO);
        dup2(out[1], STDERR_FILENO);
        execvp(argv[0], argv.data());
        int reason = errno;
        (void) !write(err[1], &reason, sizeof reason);
        _exit(127);
    }
    close(out[1]);
    close(err[1]);
    std::string reply;
    if (pid < 0) {
        reply = words[0] + ": " + strerror(forkError);
    } else {
        char buffer[4096];
        for (ssize_t n; (n = read(out[0], buffer, sizeof buffer)) > 0;) {
            reply.append(buffer, n);
        }
        int reason;
        if (read(err[0], &reason, sizeof reason) == sizeof reason) {
            reply = words[0] + ": " + strerror(reason);
        }
        waitpid(pid, nullptr, 0);
    }
    close(out[0]);
    close(err[0]);
    return env->NewStringUTF(reply.c_str());
}
