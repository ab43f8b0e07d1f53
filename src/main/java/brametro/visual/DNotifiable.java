package brametro.visual;

//A notifiable object allows SketchBox's Dialogs to notify window of change
public interface DNotifiable 
{
	public void NotifyChanged();
}
