/*
 * ASN.1 UTF8String element (tag 0x0C) that writes its value with that tag.
 */
package SeldeDex;

class Utf8String extends AsnElement {

    public Utf8String() {
        super();
        tag = 0x0C;
    }

    @Override
    public void encode(AsnWriter writer) throws CertificateException {
        writer.writeTagged(value, tag);
    }
}
