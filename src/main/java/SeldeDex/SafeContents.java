/*
 * ASN.1 SEQUENCE (tag 0x30) of SafeBag elements; decoding creates each element as a SafeBag, and
 * encoding writes them in order under one header.
 */
package SeldeDex;

class SafeContents extends AsnList {

    public SafeContents() {
        super();
        tag = 0x30;
    }

    @Override
    public void encode(AsnWriter writer) throws CertificateException {
        AsnWriter content = new AsnWriter();
        for (int i = 0; i < elements.size(); i++) {
            // Any element that is not a SafeBag fails the whole encode with error 222 before the
            // header is written.
            if (!(elements.get(i) instanceof SafeBag))
            	throw new CertificateException(222, "Type validation error in SafeContents.");
            ((SafeBag) elements.get(i)).encode(content);
        }

        content.writeHeader(tag);
        writer.writeBytes(content.toBytes());
    }

    @Override
    protected AsnElement createElement() {
    	return new SafeBag();
    }
}
