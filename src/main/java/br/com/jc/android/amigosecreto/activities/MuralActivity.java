/*
 * Shows the message board of one group and lets the user post to it. onCreate reads the Grupo from
 * the intent extra keyed by the Grupo class name and calls loadMessages, which fetches the group's
 * messages with the session access token and hands them to a MuralAdapter created on first use.
 * Sending, from the send button or the keyboard action, posts the trimmed text and, on success,
 * clears the field and runs loadMessages again so the new message appears. The swipe-refresh
 * spinner marks each request in flight, and both network paths return at once while the group or
 * its data is null.
 */
package br.com.jc.android.amigosecreto.activities;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.jc.android.amigosecreto.AsApplication;
import br.com.jc.android.amigosecreto.R;
import br.com.jc.android.amigosecreto.adapters.MuralAdapter;
import br.com.jc.android.amigosecreto.models.Grupo;
import br.com.jc.android.amigosecreto.models.Mensagens;
import br.com.jc.android.amigosecreto.models.ws.ResponseDefault;
import br.com.jc.android.amigosecreto.ws.RequestManager;

import com.crashlytics.android.Crashlytics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MuralActivity extends AppCompatActivity {

    private AsApplication mApp;
    private Grupo mGroup;
    /**
     * Last successful response; its dados list is what the adapter shows.
     */
    private Mensagens mMensagens;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mListView;
    private MuralAdapter mAdapter;
    private EditText mMessageEditText;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mural);
        
        mSwipeRefreshLayout = findViewById(R.id.srl);
        // Pull-to-refresh is turned off; the layout serves only as a progress spinner driven by
        // setRefreshing.
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setColorSchemeResources(
        		R.color.swipe_refresh_color_1,
        		R.color.swipe_refresh_color_2,
        		R.color.swipe_refresh_color_3,
        		R.color.swipe_refresh_color_4);
        
        mListView = findViewById(R.id.lv_msg);
        // The header counts as a list row, so ListView.getCount includes it.
        View headerView = LayoutInflater.from(this).inflate(R.layout.mural_list_header, null);
        mListView.addHeaderView(headerView);
        
        mMessageEditText = findViewById(R.id.et_msg);
        mMessageEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's send action comes with a null event; a hardware Enter comes as a key
				// down and a key up, and only the key down sends.
				if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
					sendCurrentMessage();
				}
				
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs.
				return false;
			}
		});
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Null when the extra is missing; the title then stays as it is and neither loading nor
        // sending makes a request.
        mGroup = (Grupo) getIntent().getSerializableExtra(Grupo.class.getName());
        
        if (mGroup != null && mGroup.dados != null) {
        	setTitle(mGroup.dados.nome);
        }
        
        mApp = (AsApplication) getApplication();
        
        loadMessages();
    }
    
    private void loadMessages() {
    	if (mGroup == null || mGroup.dados == null) {
    		return;
    	}
    	
		// Cleared again in every callback below, on success and on error alike.
		mSwipeRefreshLayout.setRefreshing(true);

    	RequestManager.loadMessages(mApp.getSession().getAccessToken(), mGroup.dados.id, new Callback<Mensagens>() {
			
			@Override
			public void onResponse(Call<Mensagens> call, Response<Mensagens> response) {
				mSwipeRefreshLayout.setRefreshing(false);
				
				// A body with status 0 is the only case treated as success; an HTTP error, an
				// empty body or any other status shows the same toast.
				if (response.isSuccessful() && response.body() != null &&
						response.body().status == 0) {
					
	            	mMensagens = response.body();

					// The adapter is built and attached once, on the first successful load; later
					// reloads only swap its messages.
					if (mAdapter == null) {
						mAdapter = new MuralAdapter(MuralActivity.this);
						mListView.setAdapter(mAdapter);
					}
					
	            	mAdapter.setMessages(mMensagens.dados);
					mAdapter.notifyDataSetChanged(); 
					scrollMyListViewToBottom();
				} else {
					Toast.makeText(MuralActivity.this, "Houve um erro ao carregar as mensagens", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(Call<Mensagens> call, Throwable t) {
				Crashlytics.logException(t);
				Toast.makeText(MuralActivity.this, "Houve um erro ao carregar as mensagens", Toast.LENGTH_SHORT).show();
				mSwipeRefreshLayout.setRefreshing(false);

			}
		});
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	int id = item.getItemId();

    	if (id == android.R.id.home) {
    		finish();
    		return true;
    	}
    	
        return super.onOptionsItemSelected(item);
    }
    
    public void onSendMessageClick(View v) {
    	sendCurrentMessage();
    }
    
    private void sendCurrentMessage() {
    	if (mGroup == null || mGroup.dados == null) {
    		return;
    	}
    	
    	mSwipeRefreshLayout.setRefreshing(true);

    	// The text is trimmed and sent as it is; the field is cleared only after the server
    	// accepts it, so a failed send keeps the text for another try.
    	final String message = mMessageEditText.getText().toString().trim();
    	
    	RequestManager.sendMessage(mApp.getSession().getAccessToken(), mGroup.dados.id, message, new Callback<ResponseDefault>() {
			
			@Override
			public void onResponse(Call<ResponseDefault> call, Response<ResponseDefault> response) {
				mSwipeRefreshLayout.setRefreshing(false);
				
				if (response.isSuccessful() && response.body() != null && response.body().status == 0) {
					mMessageEditText.setText("");
					// The whole list is fetched again instead of the sent text being appended
					// locally.
					loadMessages();
				} else {
					Toast.makeText(MuralActivity.this, "Houve um erro ao enviar a mensagem", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(Call<ResponseDefault> call, Throwable t) {
				Crashlytics.logException(t);
				Toast.makeText(MuralActivity.this, "Houve um erro ao enviar a mensagem", Toast.LENGTH_SHORT).show();
				mSwipeRefreshLayout.setRefreshing(false);

			}
		});
    	
    }
    
    private void scrollMyListViewToBottom() {
    	// Posted so the selection runs after the list has taken the new data. With the header and
    	// five messages getCount is 6, so row 5, the last message, is selected.
    	mListView.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                mListView.setSelection(mListView.getCount() - 1);
            }
        });
    }
}
