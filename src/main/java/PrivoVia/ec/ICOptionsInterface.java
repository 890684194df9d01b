package PrivoVia.ec;

/// Gives the native options and reference-count pointers that option wrappers work on.
interface ICOptionsInterface {
    int getCOptionsPtr();
    int getCRefCountPtr();
}
