// Stand-in for the Domob offer wall's error value (`e` is the name the code imports).
package cn.domob.data;

public class e {
}
