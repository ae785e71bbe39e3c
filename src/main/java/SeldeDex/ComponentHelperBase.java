package SeldeDex;

/** Empty base of the component helpers. */
class ComponentHelperBase {
}
