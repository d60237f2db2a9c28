' Lists the disc writers for the evidence disc export: for each CD/DVD drive, a line with
' its drive letter, then a line with its device id.
Set wmi = GetObject("winmgmts:\\.\root\cimv2")
For Each drive In wmi.ExecQuery("SELECT Drive, DeviceID FROM Win32_CDROMDrive")
    WScript.Echo drive.Drive
    WScript.Echo drive.DeviceID
Next
