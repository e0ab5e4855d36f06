/*
 * Carries the values that the Rule constructor copies into each rule; callers fill it before
 * construction.
 */
package oracle.opensync.syncagent;

class RuleInfo {
    BGEngine eng;
    String name;
    String pub;
    boolean evt;
    boolean hp;
    boolean def;
}
