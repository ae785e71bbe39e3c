package SeldeDex;

/** Empty base of the client request buffers. */
class RequestBufferBase {
}
