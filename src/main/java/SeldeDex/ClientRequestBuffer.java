/*
 * Declares no members of its own; all behavior comes from RequestBufferBase.
 */
package SeldeDex;

class ClientRequestBuffer extends RequestBufferBase {
}
