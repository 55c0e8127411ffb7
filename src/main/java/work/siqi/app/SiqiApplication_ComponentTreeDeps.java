/*
 * Empty holder class with no members, fields or methods of its own.
 */
package work.siqi.app;

public final class SiqiApplication_ComponentTreeDeps {
}
