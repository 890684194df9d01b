package PrivoVia.ec;

/// The SendMessageStep members beyond those every step shares.
public interface ISendMessageStep extends IMessageStep {
}
