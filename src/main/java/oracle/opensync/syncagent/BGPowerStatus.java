package oracle.opensync.syncagent;

public class BGPowerStatus {
  /**
   * Flag bits, as the platform power manager sets them: 1 no battery, 2 level unknown, 4 on AC
   * power, 8 battery low, 0x10 battery dead, 0x20 charging.
   */
  public final int flags;
  /**
   * Charge in percent; 100 when it is unknown.
   */
  public final int batteryLevel;

  public BGPowerStatus(int flags, int batteryLevel) {
    this.flags = flags;
    this.batteryLevel = batteryLevel;
  }

  public boolean hasBattery() {
    return (flags & 1) == 0;
  }

  public boolean unknownBattery() {
    return (flags & 2) != 0;
  }

  public boolean isACOn() {
    return (flags & 4) != 0;
  }

  public boolean lowBattery() {
    return (flags & 8) != 0;
  }
}
