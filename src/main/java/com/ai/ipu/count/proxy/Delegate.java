/*
 * Holds one configured interception entry: the target class name, the name of the advice class to
 * instantiate, and the method names to intercept, where duplicates are kept.
 */
package com.ai.ipu.count.proxy;

import java.util.ArrayList;

/**
 * 功能描述：委托信息
 */
public class Delegate {
  private String className;
  private String aspectName;
  private ArrayList<String> methods = new ArrayList<String>();

  public Delegate(String className, String aspectName) {
    super();
    this.className = className;
    this.aspectName = aspectName;
  }

  public String getClassName() {
    return className;
  }

  public String getAspectName() {
    return aspectName;
  }

  /**
   * Returns the live list, so changes made by the caller alter this entry.
   */
  public ArrayList<String> getMethods() {
    return methods;
  }

  public void addMethod(String method) {
    methods.add(method);
  }

  @Override
  public String toString() {
    return this.toJSONString();
  }

  /**
   * Builds the text by hand: class a.B, aspect c.D and methods x and y give
   * {"class":"a.B","aspect":"c.D","method":["x","y"]}, and an entry with no methods gives
   * "method":[].
   */
  public String toJSONString() {
    StringBuilder json = new StringBuilder();
    json.append("{\"class\":\"").append(className).append("\",\"aspect\":\"").append(aspectName)
        .append("\",\"method\":");
    int i = 0;
    json.append("[");
    for (String m : methods) {
      if (i > 0)
        json.append(",");
      json.append("\"").append(m).append("\"");
      i++;
    }
    json.append("]").append("}");
    return json.toString();
  }
}
