package SeldeDex;

class ComponentHelper extends ComponentHelperBase {
}
