package oracle.opensync.ose;

/**
 * One transaction acknowledgement: the last transaction applied for a publication.
 */
class TransAck
{
	int pubId;
	long trId;

	TransAck(int pubId,long trId)
	{
		this.pubId = pubId;
		this.trId = trId;
	}
}
