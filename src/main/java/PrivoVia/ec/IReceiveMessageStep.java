package PrivoVia.ec;

/// The ReceiveMessageStep members beyond those every step shares.
public interface IReceiveMessageStep extends IMessageStep {
}
