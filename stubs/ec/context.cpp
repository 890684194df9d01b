// Engine stand-in: the life of a shared expression context (NSharedExpressionContext) and the
// thread and attach bindings. Evaluation lives in expr.cpp, messages in messages.cpp.
#include "core.h"

extern "C" {
JNIEXPORT jint JNICALL Java_PrivoVia_ec_NSharedExpressionContext_createExpressionContext(JNIEnv*, jobject) {
    return putObj(new ExprContext());
}
JNIEXPORT jint JNICALL Java_PrivoVia_ec_NSharedExpressionContext_destroyExpressionContext(JNIEnv*, jobject, jint h) {
    if (getAs<ExprContext>(h)) dropObj(h);
    return 0;
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NSharedExpressionContext_attachThread(JNIEnv*, jobject, jint h) {
    setThreadContext(h);
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NSharedExpressionContext_attach(JNIEnv*, jobject, jint h, jint conv) {
    if (ExprContext* c = getAs<ExprContext>(h)) c->conversion = conv;
}
JNIEXPORT void JNICALL Java_PrivoVia_ec_NSharedExpressionContext_attachProject(JNIEnv*, jobject, jint h, jint prj) {
    if (ExprContext* c = getAs<ExprContext>(h)) c->project = prj;
}
}
