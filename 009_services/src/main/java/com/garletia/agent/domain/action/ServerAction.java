/*
 * A mutable holder for one server action: an id, its kind, its status and two free texts, all null
 * until set. No field is checked, so any of them may stay null when the action is passed on.
 */
package com.garletia.agent.domain.action;

/**
 * An action asked of the server (restart, shutdown, certificate renewal) and its outcome.
 */
public class ServerAction {

  /**
   * The kinds of server action.
   */
  public enum ActionType {
    RESTART, SHUTDOWN, RENEW_CERTIFICATE
  }

  private String id;
  private ActionType actionType;
  private ServerActionStatus status;
  private String description;
  private String reason;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public ActionType getActionType() {
    return actionType;
  }

  public void setActionType(ActionType actionType) {
    this.actionType = actionType;
  }

  public ServerActionStatus getStatus() {
    return status;
  }

  public void setStatus(ServerActionStatus status) {
    this.status = status;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getReason() {
    return reason;
  }

  public void setReason(String reason) {
    this.reason = reason;
  }

  @Override
  public String toString() {
    // Description and reason are left out of this text, and unset fields print as null.
    return "ServerAction{id=" + id + ", type=" + actionType + ", status=" + status + "}";
  }
}
