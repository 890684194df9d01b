package PrivoVia.ec;

/// The encodings Message.setEncoding takes: how a byte body reads as text.
public interface DJ_CSET_ENCODING {
	long DJ_CSET_UTF8 = 0;
	long DJ_CSET_ISO_8859_1 = 1;
	long DJ_CSET_UTF16LE = 2;
	long DJ_CSET_ASCII = 3;
}
