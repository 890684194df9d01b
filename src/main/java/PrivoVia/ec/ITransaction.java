package PrivoVia.ec;

/// The public members of Transaction.
public interface ITransaction {
	void Start() throws ECException;
	void Prepare() throws ECException;
	void Commit() throws ECException;
	void Rollback() throws ECException;
	void End() throws ECException;
}
